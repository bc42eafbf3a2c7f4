/*
 * Reads and writes WordFile as a JSON object of two strings, an int id and a long out_date. parse
 * walks the keys and hands each value to parseField. serialize writes the strings only when
 * non-null and always writes both numbers.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WordFile$$JsonObjectMapper extends JsonMapper<WordFile> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public WordFile parse(JsonParser jsonParser) throws IOException {
    WordFile instance = new WordFile();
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
      // An unhandled key whose value is an object or array has its whole subtree skipped here;
      // scalar values need no skipping.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(WordFile instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file_url".equals(fieldName)) {
      instance.fileUrl = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString(null);
    } else if ("out_date".equals(fieldName)) {
      // Read as a long, so millisecond times beyond the int range are kept. A value that cannot be
      // read as a number gives 0.
      instance.outDate = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(WordFile object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.fileUrl != null) {
      jsonGenerator.writeStringField("file_url", object.fileUrl);
    }
    // Both numbers are written even when unset, so a WordFile with no id is sent as "id": 0.
    jsonGenerator.writeNumberField("id", object.id);
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    jsonGenerator.writeNumberField("out_date", object.outDate);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
