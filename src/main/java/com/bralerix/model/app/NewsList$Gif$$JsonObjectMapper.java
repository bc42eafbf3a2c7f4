/*
 * Reads and writes NewsList.Gif, whose only mapped key is "url", with the same parse, parseField
 * and serialize cycle as the other NewsList mappers.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class NewsList$Gif$$JsonObjectMapper extends JsonMapper<NewsList.Gif> {
  @Override
  public NewsList.Gif parse(JsonParser jsonParser) throws IOException {
    NewsList.Gif instance = new NewsList.Gif();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value, such as "gif": null, gives null, so the owning News keeps no Gif.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over the value of any unrecognised key that is an object or array, so the loop
      // resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList.Gif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("url".equals(fieldName)) {
      // Non-scalar values and JSON null both give null here, because null is the default passed
      // in.
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(NewsList.Gif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null url is left out entirely, so a Gif with no url is written as {}.
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
