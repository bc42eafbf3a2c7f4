/*
 * Converts IFunnyExtended to and from JSON, handling only the "title" key. parse walks the
 * object's keys and lets parseField assign the title; every other key is skipped.
 */
package com.bralerix.open.model.ifunny;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class IFunnyExtended$$JsonObjectMapper extends JsonMapper<IFunnyExtended> {
  @Override
  public IFunnyExtended parse(JsonParser jsonParser) throws IOException {
    IFunnyExtended instance = new IFunnyExtended();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped and gives null, which leaves the parent item's extended field
    // null.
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
  public void parseField(IFunnyExtended instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("title".equals(fieldName)) {
      // JSON null or a nested object or array gives a null title.
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(IFunnyExtended object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null title writes nothing, so the output can be an empty object {}.
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
