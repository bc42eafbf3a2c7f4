/*
 * Reads and writes RuleList.RuleText, which maps to an empty JSON object: parse consumes and
 * discards any keys, and serialize writes {} or nothing.
 */
package com.bralerix.model.keyboard.search;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Mapper for RuleList.RuleText, which has no fields of its own: every key is skipped.
 */
public final class RuleList$RuleText$$JsonObjectMapper extends JsonMapper<RuleList.RuleText> {
  @Override
  public RuleList.RuleText parse(JsonParser jsonParser) throws IOException {
    RuleList.RuleText instance = new RuleList.RuleText();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      // Steps from the key onto its value; skipChildren then passes over a nested object or array,
      // so the next nextToken reaches the following key.
      jsonParser.nextToken();
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * parse here does not call this method, and it sets nothing.
   */
  @Override
  public void parseField(RuleList.RuleText instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(RuleList.RuleText object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false nothing is written, since the object adds no keys to an
    // enclosing one.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeEndObject();
    }
  }
}
