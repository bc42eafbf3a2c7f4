/*
 * Reads and writes TwitchChannel objects as JSON with three optional string fields, "game",
 * "status" and "url". parse walks the object's fields and passes each to parseField, which fills
 * the matching field and ignores unknown keys. serialize writes back only the fields that are not
 * null.
 */
package com.bralerix.open.model.twitch;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class TwitchChannel$$JsonObjectMapper extends JsonMapper<TwitchChannel> {

  @Override
  public TwitchChannel parse(JsonParser jsonParser) throws IOException {
    TwitchChannel instance = new TwitchChannel();
    // Advances only when the parser has not been started, so a caller that already moved onto the
    // object's start token is not carried past it.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or any other non-object value for a channel results in null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the contents of an unknown field's object or array value, and does nothing after a
      // scalar.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TwitchChannel instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("game".equals(fieldName)) {
      // A JSON null gives null, and a number or boolean is taken as its text. An object or array
      // value also gives null, and the loop's skipChildren then skips it.
      instance.game = jsonParser.getValueAsString(null);
    } else if ("status".equals(fieldName)) {
      instance.status = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(TwitchChannel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out entirely rather than written as JSON null, so a parsed null comes
    // back as an absent key.
    if (object.game != null) {
      jsonGenerator.writeStringField("game", object.game);
    }
    if (object.status != null) {
      jsonGenerator.writeStringField("status", object.status);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
