/*
 * Reads and writes TwitchPreview objects, whose JSON form has three optional string keys, "large",
 * "medium" and "small". parse steps through the object and lets parseField pick out those keys,
 * ignoring any others. serialize emits each of them only when the matching field is non-null.
 */
package com.bralerix.open.model.twitch;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class TwitchPreview$$JsonObjectMapper extends JsonMapper<TwitchPreview> {

  @Override
  public TwitchPreview parse(JsonParser jsonParser) throws IOException {
    TwitchPreview instance = new TwitchPreview();
    // Only an unstarted parser is advanced. When the parent mapper calls this, the parser is
    // already on the value token and must not move.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as a JSON null preview, makes the result null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Needed for keys this mapper does not know. If their value is an object or array, it is
      // skipped whole so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TwitchPreview instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("large".equals(fieldName)) {
      // Scalars are read as text and JSON null becomes null. An object or array value also yields
      // null.
      instance.large = jsonParser.getValueAsString(null);
    } else if ("medium".equals(fieldName)) {
      instance.medium = jsonParser.getValueAsString(null);
    } else if ("small".equals(fieldName)) {
      instance.small = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(TwitchPreview object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Absent strings are skipped, so an object with only large set serializes to {"large": ...}.
    if (object.large != null) {
      jsonGenerator.writeStringField("large", object.large);
    }
    if (object.medium != null) {
      jsonGenerator.writeStringField("medium", object.medium);
    }
    if (object.small != null) {
      jsonGenerator.writeStringField("small", object.small);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
