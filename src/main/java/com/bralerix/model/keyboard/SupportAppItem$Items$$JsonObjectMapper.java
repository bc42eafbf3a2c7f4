/*
 * Reads and writes the support app list, an object whose single key, items, is an array of support
 * apps. parseField collects the array by running the SupportAppItem mapper once per element.
 * serialize emits each non-null app through that mapper, each with its own braces.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SupportAppItem$Items$$JsonObjectMapper extends JsonMapper<SupportAppItem.Items> {
  private static final JsonMapper<SupportAppItem> SUPPORT_APP_ITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SupportAppItem.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SupportAppItem.Items parse(JsonParser jsonParser) throws IOException {
    SupportAppItem.Items instance = new SupportAppItem.Items();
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
      // Because items is read through its END_ARRAY, this skipChildren only matters for other keys
      // that hold objects or arrays.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SupportAppItem.Items instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SupportAppItem> collection1 = new ArrayList<SupportAppItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // {"items": [{"package_name": "p"}, 3]} gives a list of two: the app with packageName
          // "p", then null for the number.
          collection1.add(SUPPORT_APP_ITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.items = collection1;
      } else {
        // "items": null and "items": {} both leave items null; only [] gives an empty list.
        instance.items = null;
      }
    }
  }

  @Override
  public void serialize(SupportAppItem.Items object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // An empty list is written as "items": [] and a null list omits the key, so the two states
    // stay distinct after a round trip.
    List<SupportAppItem> lst1 = object.items;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (SupportAppItem element1 : lst1) {
        if (element1 != null) {
          SUPPORT_APP_ITEM__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
