/*
 * Converts DomainIcon to and from JSON through a streaming parser and generator, using the single
 * "iconurl" key. parse walks one object key by key and hands each value to parseField, which fills
 * iconurl and ignores every other key. serialize writes the key only when iconurl is non-null, so
 * a null url round-trips as an absent key.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DomainIcon$$JsonObjectMapper extends JsonMapper<DomainIcon> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public DomainIcon parse(JsonParser jsonParser) throws IOException {
    DomainIcon instance = new DomainIcon();
    // A fresh parser has no current token yet, so advancing once puts it on the first token; a
    // parser already positioned inside a larger document is left where it is.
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
  public void parseField(DomainIcon instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("iconurl".equals(fieldName)) {
      instance.iconurl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DomainIcon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.iconurl != null) {
      jsonGenerator.writeStringField("iconurl", object.iconurl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
