/*
 * Reads and writes NewsList.Images, one entry of a News "images" array, mapping "display_height"
 * to an int and "url" to a string.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class NewsList$Images$$JsonObjectMapper extends JsonMapper<NewsList.Images> {
  @Override
  public NewsList.Images parse(JsonParser jsonParser) throws IOException {
    NewsList.Images instance = new NewsList.Images();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object array entry returns null, and the News mapper still adds that null to its list.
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
  public void parseField(NewsList.Images instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("display_height".equals(fieldName)) {
      // A JSON null or a value Jackson cannot read as an int becomes 0; a missing key also leaves
      // 0, since the instance is newly built.
      instance.displayHeight = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(NewsList.Images object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Written even when zero, unlike url, because a primitive has no absent state.
    jsonGenerator.writeNumberField("display_height", object.displayHeight);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    // Closed only when this call opened the object.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
