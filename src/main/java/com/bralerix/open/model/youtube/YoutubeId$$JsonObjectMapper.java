/*
 * Reads and writes YoutubeId objects, which carry a single "videoId" string. parse walks the
 * object and lets parseField keep only that key. serialize writes it back when it is non-null and
 * otherwise produces an empty object.
 */
package com.bralerix.open.model.youtube;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class YoutubeId$$JsonObjectMapper extends JsonMapper<YoutubeId> {

  @Override
  public YoutubeId parse(JsonParser jsonParser) throws IOException {
    YoutubeId instance = new YoutubeId();
    // Advances only an unstarted parser, so a nested call from the item mapper starts on the
    // current token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object id value, including JSON null, makes the result null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes object or array values of keys other than "videoId".
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeId instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("videoId".equals(fieldName)) {
      // A numeric videoId is kept as its text, and JSON null gives null.
      instance.videoId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(YoutubeId object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null videoId is omitted, giving {} instead of a null field.
    if (object.videoId != null) {
      jsonGenerator.writeStringField("videoId", object.videoId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
