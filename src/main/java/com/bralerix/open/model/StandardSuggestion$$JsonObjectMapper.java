/*
 * Reads and writes a StandardSuggestion, copying its four text fields to and from JSON keys of the
 * same names. parse walks one object's fields through parseField, and serialize writes back each
 * field that is not null.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class StandardSuggestion$$JsonObjectMapper extends JsonMapper<StandardSuggestion> {

  @Override
  public StandardSuggestion parse(JsonParser jsonParser) throws IOException {
    StandardSuggestion instance = new StandardSuggestion();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as a null element of dataList, gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested object or array, whether under an unknown key or under one of the four text
      // keys, so parsing resumes at the next field.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StandardSuggestion instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content_url".equals(fieldName)) {
      // getValueAsString gives text for numbers and booleans, and null for a JSON null, object or
      // array.
      instance.content_url = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("thumbnail_url".equals(fieldName)) {
      instance.thumbnail_url = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(StandardSuggestion object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null fields are omitted, so parsing this output leaves them null again.
    if (object.content_url != null) {
      jsonGenerator.writeStringField("content_url", object.content_url);
    }

    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }

    if (object.thumbnail_url != null) {
      jsonGenerator.writeStringField("thumbnail_url", object.thumbnail_url);
    }

    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
