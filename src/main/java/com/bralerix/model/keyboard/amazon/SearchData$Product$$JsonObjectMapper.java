/*
 * Maps a product object with only a string id to and from JSON; parse ignores every other key in
 * the product, and serialize writes just id.
 */
package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SearchData$Product$$JsonObjectMapper extends JsonMapper<SearchData.Product> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SearchData.Product parse(JsonParser jsonParser) throws IOException {
    SearchData.Product instance = new SearchData.Product();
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
      // Other product data, such as nested objects, is stepped over whole here so only id is
      // taken.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchData.Product instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // A numeric id such as 123 is stored as "123"; null, an object or an array gives null.
      instance.id = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SearchData.Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Without an id the product is written as {}, which parses back to a product whose id is null.
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
