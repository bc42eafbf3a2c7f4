/*
 * Reads and writes OpPushItem as a flat JSON object of seven scalar keys. The item's fields are
 * private, so parseField sets each one through its setter and serialize reads it back through the
 * matching getter. parse follows the same key-by-key walk as the other mappers, and unknown keys
 * are ignored.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class OpPushItem$$JsonObjectMapper extends JsonMapper<OpPushItem> {
  public OpPushItem parse(JsonParser jsonParser) throws IOException {
    OpPushItem instance = new OpPushItem();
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

  public void parseField(OpPushItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
      // getValueAsString(null) yields null for a JSON null or an object; getValueAsInt and
      // getValueAsLong yield 0 for values they cannot convert, and turn numeric text such as "42"
      // into 42.
      instance.setAppId(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsInt());
    } else if ("preview_url".equals(fieldName)) {
      instance.setPreviewUrl(jsonParser.getValueAsString(null));
    } else if ("create_time".equals(fieldName)) {
      // The "create_time" key feeds mTime, which getTimeString later reads as milliseconds since
      // the epoch.
      instance.setTime(jsonParser.getValueAsLong());
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsInt());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    }
  }

  public void serialize(OpPushItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getAppId() != null) {
      jsonGenerator.writeStringField("app_id", object.getAppId());
    }
    // The three number fields are primitives and are always written, as 0 when never set, while
    // each string field is written only when non-null.
    jsonGenerator.writeNumberField("id", object.getId());
    if (object.getPreviewUrl() != null) {
      jsonGenerator.writeStringField("preview_url", object.getPreviewUrl());
    }
    jsonGenerator.writeNumberField("create_time", object.getTime());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    jsonGenerator.writeNumberField("type", object.getType());
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
