/*
 * Reads and writes YoutubeThumbnail objects with the keys "height", "url" and "width". parse walks
 * the object and parseField sets the matching field, ignoring other keys. serialize always writes
 * both numbers but writes url only when it is non-null.
 */
package com.bralerix.open.model.youtube;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class YoutubeThumbnail$$JsonObjectMapper extends JsonMapper<YoutubeThumbnail> {

  @Override
  public YoutubeThumbnail parse(JsonParser jsonParser) throws IOException {
    YoutubeThumbnail instance = new YoutubeThumbnail();
    // Advances only an unstarted parser, leaving a nested call on its current token.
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
      // Skips object or array values of unknown keys so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeThumbnail instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      // Numeric strings convert, and other values give 0. A missing height also stays 0.
      instance.height = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(YoutubeThumbnail object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // height and width are always written, even when 0, while url is left out when null. So
    // {"url":"x"} comes back as height 0, url x and width 0.
    jsonGenerator.writeNumberField("height", object.height);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    jsonGenerator.writeNumberField("width", object.width);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
