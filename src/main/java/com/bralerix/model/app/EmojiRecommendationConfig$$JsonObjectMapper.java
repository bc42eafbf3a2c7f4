/*
 * Reads and writes EmojiRecommendationConfig as a flat JSON object of integer, long and double
 * keys. parse loops over the keys and passes each value to parseField, which reads
 * create_index_time as a long, distance_similarity_rate as a double and the rest as ints.
 * serialize writes all six fields every time, so a key absent on input is written back as zero.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EmojiRecommendationConfig$$JsonObjectMapper extends JsonMapper<EmojiRecommendationConfig> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public EmojiRecommendationConfig parse(JsonParser jsonParser) throws IOException {
    EmojiRecommendationConfig instance = new EmojiRecommendationConfig();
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
      // Moves past any object or array value that parseField left unread, keeping the loop on key
      // tokens; scalars and closing tokens are left alone.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EmojiRecommendationConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("create_index_time".equals(fieldName)) {
      // getValueAsLong keeps values beyond the int range; a value it cannot convert yields 0.
      instance.createIndexTime = jsonParser.getValueAsLong();
    } else if ("distance_similarity_rate".equals(fieldName)) {
      // getValueAsDouble accepts integers as well, so 1 is read as 1.0; null or an object yields
      // 0.0.
      instance.distanceSimilarityRate = jsonParser.getValueAsDouble();
    } else if ("emoji_count_threshold".equals(fieldName)) {
      instance.emojiCountThreshold = jsonParser.getValueAsInt();
    } else if ("max_sentence".equals(fieldName)) {
      instance.maxSentence = jsonParser.getValueAsInt();
    } else if ("max_sentence_length".equals(fieldName)) {
      instance.maxSentenceLength = jsonParser.getValueAsInt();
    } else if ("max_sentence_save".equals(fieldName)) {
      instance.maxSentenceSave = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(EmojiRecommendationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("create_index_time", object.createIndexTime);
    jsonGenerator.writeNumberField("distance_similarity_rate", object.distanceSimilarityRate);
    jsonGenerator.writeNumberField("emoji_count_threshold", object.emojiCountThreshold);
    jsonGenerator.writeNumberField("max_sentence", object.maxSentence);
    jsonGenerator.writeNumberField("max_sentence_length", object.maxSentenceLength);
    jsonGenerator.writeNumberField("max_sentence_save", object.maxSentenceSave);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
