/*
 * Maps LayoutItemEntry to and from JSON under the keys items, key, title, type and url, handing
 * each element of items to the mapper LoganSquare supplies for Item. Parsing walks the object's
 * keys and lets parseField fill the matching field; serializing writes only the fields that are
 * not null, but always writes type.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.app.Item;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LayoutItemEntry$$JsonObjectMapper extends JsonMapper<LayoutItemEntry> {
  /**
   * Looked up once, when the class loads, and shared by parsing and serializing.
   */
  private static final JsonMapper<Item> ITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(Item.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public LayoutItemEntry parse(JsonParser jsonParser) throws IOException {
    LayoutItemEntry instance = new LayoutItemEntry();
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
  public void parseField(LayoutItemEntry instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        // The loop runs until END_ARRAY, so an empty JSON array gives an empty list rather than
        // null, and the parser is left on END_ARRAY, where skipChildren in parse does nothing.
        ArrayList<Item> collection1 = new ArrayList<Item>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(ITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.items = collection1;
      } else {
        // Any value other than an array, JSON null included, leaves items null.
        instance.items = null;
      }
    } else if ("key".equals(fieldName)) {
      // Numbers and booleans come back as their text; JSON null, objects and arrays give null.
      instance.key = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      // A string holding a number is converted; JSON null or a value that cannot be made an int
      // gives 0.
      instance.type = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(LayoutItemEntry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Item> lst1 = object.items;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      // Null elements are dropped from the written array, so a list [a, null, b] is written with
      // two items.
      for (Item element1 : lst1) {
        if (element1 != null) {
          ITEM__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    // type is a primitive, so it is written even when 0.
    jsonGenerator.writeNumberField("type", object.type);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
