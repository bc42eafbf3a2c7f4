/*
 * Converts IFunnyContent to and from JSON, handling only the "items" key, an array of objects.
 * parse walks the top-level keys and passes each to parseField. parseField reads the array element
 * by element through the IFunnyItem mapper, and serialize writes the list back the same way. That
 * item mapper is looked up once from LoganSquare and shared by every call.
 */
package com.bralerix.open.model.ifunny;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IFunnyContent$$JsonObjectMapper extends JsonMapper<IFunnyContent> {
  private static final JsonMapper<IFunnyItem> COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(IFunnyItem.class);

  @Override
  public IFunnyContent parse(JsonParser jsonParser) throws IOException {
    IFunnyContent instance = new IFunnyContent();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object is skipped whole and gives null.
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
  public void parseField(IFunnyContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // A non-array value, such as null or an object, sets items to null rather than keeping an
      // earlier list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<IFunnyItem> collection1 = new ArrayList<IFunnyItem>();
        // Each element goes to the item mapper, which returns null for anything that is not an
        // object. So [{"title":"a"}, 5] yields a two-element list whose second entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.items = collection1;
      } else {
        instance.items = null;
      }
    }
  }

  @Override
  public void serialize(IFunnyContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<IFunnyItem> lslistitems = object.items;
    // A null list writes no "items" key at all, while an empty list writes "items":[].
    if (lslistitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();

      for (IFunnyItem lslistitemsElement : lslistitems) {
        // Null entries are dropped on output, so the two-element list above serializes as a
        // one-element array.
        if (lslistitemsElement != null) {
          COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYITEM__JSONOBJECTMAPPER.serialize(lslistitemsElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
