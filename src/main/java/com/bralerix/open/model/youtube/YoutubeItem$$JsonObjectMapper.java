/*
 * Maps one search result item to and from JSON through two nested mappers: "id" is handled by the
 * YoutubeId mapper and "snippet" by the YoutubeSnippet mapper. parse reads the item's keys one at
 * a time and ends on its END_OBJECT, which the enclosing array loop relies on. serialize writes
 * each nested object only when it is present.
 */
package com.bralerix.open.model.youtube;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class YoutubeItem$$JsonObjectMapper extends JsonMapper<YoutubeItem> {
  /**
   * Both nested mappers are looked up once at class load and shared across calls.
   */
  private static final JsonMapper<YoutubeId> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeId.class);
  private static final JsonMapper<YoutubeSnippet> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeSnippet.class);

  @Override
  public YoutubeItem parse(JsonParser jsonParser) throws IOException {
    YoutubeItem instance = new YoutubeItem();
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
      // After a nested parse the parser is on an END_OBJECT and this does nothing. Otherwise it
      // skips an unknown key's object or array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // The nested parse starts on the value token already reached. A JSON null id becomes a null
      // field.
      instance.id = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("snippet".equals(fieldName)) {
      instance.snippet = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(YoutubeItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeFieldName("id");
      // Writes "id" as a key followed by a full nested object, with its braces written by the
      // nested mapper.
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER.serialize(object.id, jsonGenerator, true);
    }
    if (object.snippet != null) {
      jsonGenerator.writeFieldName("snippet");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER.serialize(object.snippet, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
