/*
 * Reads and writes a LayoutList, whose "layout_list" key holds an array of LayoutItemEntry objects
 * that the LayoutItemEntry mapper parses and writes one by one. That mapper is looked up once when
 * the class loads. parse loops over the keys, parseField builds the list, and serialize writes it
 * back under the same key.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.LayoutItemEntry;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LayoutList$$JsonObjectMapper extends JsonMapper<LayoutList> {
  private static final JsonMapper<LayoutItemEntry> LAYOUT_ITEM_ENTRY__JSONOBJECTMAPPER = LoganSquare.mapperFor(LayoutItemEntry.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public LayoutList parse(JsonParser jsonParser) throws IOException {
    LayoutList instance = new LayoutList();
    if (jsonParser.getCurrentToken() == null) {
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
  public void parseField(LayoutList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("layout_list".equals(fieldName)) {
      // Any value other than an array, JSON null included, sets the list to null rather than
      // leaving an earlier value or an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<LayoutItemEntry> collection1 = new ArrayList<LayoutItemEntry>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // nextToken has moved onto the element's first token; an element that is not an object,
          // such as null, is added to the list as null.
          collection1.add(LAYOUT_ITEM_ENTRY__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.layoutList = collection1;
      } else {
        instance.layoutList = null;
      }
    }
  }

  @Override
  public void serialize(LayoutList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<LayoutItemEntry> lst1 = object.layoutList;
    // A null list leaves the key out entirely, while an empty list is written as [].
    if (lst1 != null) {
      jsonGenerator.writeFieldName("layout_list");
      jsonGenerator.writeStartArray();
      for (LayoutItemEntry element1 : lst1) {
        if (element1 != null) {
          LAYOUT_ITEM_ENTRY__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
