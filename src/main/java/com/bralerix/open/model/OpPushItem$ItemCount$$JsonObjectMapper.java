/*
 * Reads and writes OpPushItem.ItemCount as a JSON object with a "count" number and an "id" string,
 * using the same key-by-key walk as the other mappers and ignoring any other key.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class OpPushItem$ItemCount$$JsonObjectMapper extends JsonMapper<OpPushItem.ItemCount> {
  public OpPushItem.ItemCount parse(JsonParser jsonParser) throws IOException {
    OpPushItem.ItemCount instance = new OpPushItem.ItemCount();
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

  public void parseField(OpPushItem.ItemCount instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("count".equals(fieldName)) {
      // The fields are package-private, which lets this mapper in the same package assign them
      // directly; a count that cannot be converted becomes 0.
      instance.count = jsonParser.getValueAsInt();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(OpPushItem.ItemCount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // count is a primitive and is always written, 0 if never set, while id is left out when null.
    jsonGenerator.writeNumberField("count", object.count);
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
