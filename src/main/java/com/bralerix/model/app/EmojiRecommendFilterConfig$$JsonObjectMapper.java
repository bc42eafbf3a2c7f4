/*
 * Reads and writes EmojiRecommendFilterConfig as a flat JSON object of four integer keys. parse
 * loops over the object's keys and passes each value to parseField, which matches the four
 * snake_case names and leaves any other key to be skipped. serialize always writes all four
 * numbers, zeros included, so a key absent on input comes back out as 0.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EmojiRecommendFilterConfig$$JsonObjectMapper extends JsonMapper<EmojiRecommendFilterConfig> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public EmojiRecommendFilterConfig parse(JsonParser jsonParser) throws IOException {
    EmojiRecommendFilterConfig instance = new EmojiRecommendFilterConfig();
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
  public void parseField(EmojiRecommendFilterConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("emoji_max_positive_number".equals(fieldName)) {
      // getValueAsInt converts the current value to an int, so a numeric string works too; a value
      // it cannot convert, such as null or an object, yields 0.
      instance.emojiMaxPositiveNumber = jsonParser.getValueAsInt();
    } else if ("emoji_negative_number".equals(fieldName)) {
      instance.emojiNegativeNumber = jsonParser.getValueAsInt();
    } else if ("emoji_positive_number".equals(fieldName)) {
      instance.emojiPositiveNumber = jsonParser.getValueAsInt();
    } else if ("max_sentence".equals(fieldName)) {
      instance.maxSentence = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(EmojiRecommendFilterConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive fields cannot be null, so unlike string fields these are written without a null
    // check.
    jsonGenerator.writeNumberField("emoji_max_positive_number", object.emojiMaxPositiveNumber);
    jsonGenerator.writeNumberField("emoji_negative_number", object.emojiNegativeNumber);
    jsonGenerator.writeNumberField("emoji_positive_number", object.emojiPositiveNumber);
    jsonGenerator.writeNumberField("max_sentence", object.maxSentence);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
