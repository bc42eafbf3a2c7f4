/*
 * Converts between UpdateTipList and a JSON object whose update_list key holds an array of
 * notices. parse hands each key's value to parseField, which builds an ArrayList by running every
 * element through the UpdateTip mapper. serialize writes the non-null entries back the same way.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UpdateTipList$$JsonObjectMapper extends JsonMapper<UpdateTipList> {
  /**
   * Fetched from LoganSquare once, when this class is initialized, and reused for every element.
   */
  private static final JsonMapper<UpdateTip> UPDATE_TIP__JSONOBJECTMAPPER = LoganSquare.mapperFor(UpdateTip.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public UpdateTipList parse(JsonParser jsonParser) throws IOException {
    UpdateTipList instance = new UpdateTipList();
    if (jsonParser.getCurrentToken() == null) {
      // Needed when this mapper is the entry point, because the parser has produced no token until
      // the first nextToken call.
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UpdateTipList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("update_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<UpdateTip> collection1 = new ArrayList<UpdateTip>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The element mapper returns null for a non-object element, so [1, {...}] gives a list
          // whose first entry is null.
          collection1.add(UPDATE_TIP__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.updateList = collection1;
      } else {
        instance.updateList = null;
      }
    }
  }

  @Override
  public void serialize(UpdateTipList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<UpdateTip> lst1 = object.updateList;
    if (lst1 != null) {
      // The key is written only for a non-null list; an empty list still produces "update_list":
      // [].
      jsonGenerator.writeFieldName("update_list");
      jsonGenerator.writeStartArray();
      for (UpdateTip element1 : lst1) {
        if (element1 != null) {
          UPDATE_TIP__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
