/*
 * Reads and writes Gif.Media, the object found under the gif and mp4 keys of a Gif, with the keys
 * file_size and url. parse hands each value to parseField, and serialize writes the two keys back.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Gif$Media$$JsonObjectMapper extends JsonMapper<Gif.Media> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Gif.Media parse(JsonParser jsonParser) throws IOException {
    Gif.Media instance = new Gif.Media();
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
  public void parseField(Gif.Media instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file_size".equals(fieldName)) {
      // getValueAsInt converts the value to an int and falls back to 0 for a value it cannot
      // convert, such as null or an object.
      instance.fileSize = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null or a nested value, so url stays null
      // then.
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Gif.Media object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // file_size is written even when 0, since an int field cannot be absent; url is left out when
    // null.
    jsonGenerator.writeNumberField("file_size", object.fileSize);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
