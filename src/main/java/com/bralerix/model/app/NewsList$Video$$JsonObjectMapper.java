/*
 * Reads and writes NewsList.Video, mapping "autoPlay" and "duration" to ints and "source" and
 * "url" to strings. It uses the same parse loop, and the same skipping of unknown nested values,
 * as the other NewsList mappers.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class NewsList$Video$$JsonObjectMapper extends JsonMapper<NewsList.Video> {
  @Override
  public NewsList.Video parse(JsonParser jsonParser) throws IOException {
    NewsList.Video instance = new NewsList.Video();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returns null for a non-object value, so "video": null in a News leaves its video unset.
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
  public void parseField(NewsList.Video instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("autoPlay".equals(fieldName)) {
      // Both ints fall back to 0 for a JSON null or an unconvertible value such as "abc", while a
      // numeric string such as "12" becomes 12.
      instance.autoPlay = jsonParser.getValueAsInt();
    } else if ("duration".equals(fieldName)) {
      instance.duration = jsonParser.getValueAsInt();
    } else if ("source".equals(fieldName)) {
      instance.source = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(NewsList.Video object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The two ints are always written, so a Video parsed from {} is written back as
    // {"autoPlay":0,"duration":0}.
    jsonGenerator.writeNumberField("autoPlay", object.autoPlay);
    jsonGenerator.writeNumberField("duration", object.duration);
    // String keys appear only when they are set.
    if (object.source != null) {
      jsonGenerator.writeStringField("source", object.source);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
