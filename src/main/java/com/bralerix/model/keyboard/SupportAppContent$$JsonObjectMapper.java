/*
 * Maps one recommended content item of a support app, five string keys, between JSON and the
 * object. parse feeds every key to parseField, which picks the field by exact key name. serialize
 * writes the same five keys in alphabetical order and omits nulls. Input key order does not
 * matter, and other keys are ignored.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SupportAppContent$$JsonObjectMapper extends JsonMapper<SupportAppContent> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SupportAppContent parse(JsonParser jsonParser) throws IOException {
    SupportAppContent instance = new SupportAppContent();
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
  public void parseField(SupportAppContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are compared with equals, so matching is case-sensitive and "Cover_Url" is ignored.
    if ("cover_url".equals(fieldName)) {
      // Strings, numbers and booleans are stored as their text; null, objects and arrays give
      // null.
      instance.coverUrl = jsonParser.getValueAsString(null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString(null);
    } else if ("open_url".equals(fieldName)) {
      instance.openUrl = jsonParser.getValueAsString(null);
    } else if ("share_url".equals(fieldName)) {
      instance.shareUrl = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      // type is stored as free text, with no check against a set of kinds.
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SupportAppContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Omitting null fields makes a reparsed object get null for them again, the same as before
    // serializing.
    if (object.coverUrl != null) {
      jsonGenerator.writeStringField("cover_url", object.coverUrl);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.openUrl != null) {
      jsonGenerator.writeStringField("open_url", object.openUrl);
    }
    if (object.shareUrl != null) {
      jsonGenerator.writeStringField("share_url", object.shareUrl);
    }
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
