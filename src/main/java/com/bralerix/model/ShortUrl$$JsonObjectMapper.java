/*
 * Maps ShortUrl to and from JSON under the keys id and longUrl, the same names as its fields. Each
 * is read as a string, giving null for JSON null, an object or an array, and each is left out of
 * the output when null, so an instance with both fields null writes {} or nothing at all.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ShortUrl$$JsonObjectMapper extends JsonMapper<ShortUrl> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ShortUrl parse(JsonParser jsonParser) throws IOException {
    ShortUrl instance = new ShortUrl();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // skipChildren moves past a whole array, so the caller finds the parser after the value it
      // could not map.
      jsonParser.skipChildren();
      return null;
    }
    // The loop stops at this object's own END_OBJECT; nested objects never end it because each
    // value's children are skipped.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ShortUrl instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("longUrl".equals(fieldName)) {
      instance.longUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ShortUrl object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.longUrl != null) {
      jsonGenerator.writeStringField("longUrl", object.longUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
