/*
 * Reads and writes NavigationConfig as a flat JSON object of three integer keys. parse walks the
 * keys and passes each value to parseField, which matches max_size, local_weight_base_offset and
 * weight_radio. serialize always writes all three, so a key missing on input is written back as 0.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NavigationConfig$$JsonObjectMapper extends JsonMapper<NavigationConfig> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public NavigationConfig parse(JsonParser jsonParser) throws IOException {
    NavigationConfig instance = new NavigationConfig();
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
      // Skips any object or array value left unread, so an unknown nested key does not derail the
      // loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NavigationConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("local_weight_base_offset".equals(fieldName)) {
      instance.localWeightBaseOffset = jsonParser.getValueAsInt();
    } else if ("max_size".equals(fieldName)) {
      instance.maxSize = jsonParser.getValueAsInt();
    } else if ("weight_radio".equals(fieldName)) {
      // A missing or unconvertible value leaves or sets the field to 0; a max_size of 0 fails the
      // positive-size check in isValidConfig, while a weight_radio of 0 passes it.
      instance.weightRadio = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(NavigationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("local_weight_base_offset", object.localWeightBaseOffset);
    jsonGenerator.writeNumberField("max_size", object.maxSize);
    jsonGenerator.writeNumberField("weight_radio", object.weightRadio);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
