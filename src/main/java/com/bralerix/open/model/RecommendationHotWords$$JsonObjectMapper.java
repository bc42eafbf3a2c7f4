/*
 * Reads and writes one RecommendationHotWords, mapping the JSON key "name" to id and "tags" to the
 * tag list. parse walks the object's fields through parseField, and serialize writes them back
 * under the same keys.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendationHotWords$$JsonObjectMapper extends JsonMapper<RecommendationHotWords> {

  @Override
  public RecommendationHotWords parse(JsonParser jsonParser) throws IOException {
    RecommendationHotWords instance = new RecommendationHotWords();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value gives null, and OpenDictModel's merge skips such entries.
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
  public void parseField(RecommendationHotWords instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // A JSON null gives null through the null default.
      instance.id = jsonParser.getValueAsString(null);
    } else if ("tags".equals(fieldName)) {
      // A non-array value sets tags to null; null entries inside the array are kept, and merge
      // skips them later.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value = jsonParser.getValueAsString(null);
          list.add(value);
        }
        instance.tags = list;
      } else {
        instance.tags = null;
      }
    }
  }

  @Override
  public void serialize(RecommendationHotWords object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null fields are left out rather than written as JSON null, and null tags are dropped from
    // the array.
    if (object.id != null) {
      jsonGenerator.writeStringField("name", object.id);
    }

    List<String> lslist = object.tags;
    if (lslist != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String lslistItem : lslist) {
        if (lslistItem != null) {
          jsonGenerator.writeString(lslistItem);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
