/*
 * Reads and writes YoutubeSnippet objects. parse steps through the object's keys and parseField
 * fills description and title from strings and thumbnails through the shared YoutubeThumbnails
 * mapper. serialize writes each non-null field back under the same JSON key it was read from, so a
 * parse followed by serialize keeps the same keys. The JSON key for title is "channelTitle".
 */
package com.bralerix.open.model.youtube;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class YoutubeSnippet$$JsonObjectMapper extends JsonMapper<YoutubeSnippet> {
  /**
   * Looked up once at class load and shared by parse and serialize.
   */
  private static final JsonMapper<YoutubeThumbnails> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeThumbnails.class);

  @Override
  public YoutubeSnippet parse(JsonParser jsonParser) throws IOException {
    YoutubeSnippet instance = new YoutubeSnippet();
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
      // Skips nested values of unknown keys, and does nothing after the thumbnails parse, which
      // ends on its own END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeSnippet instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("thumbnails".equals(fieldName)) {
      instance.thumbnails = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("channelTitle".equals(fieldName)) {
      // The JSON key "channelTitle" fills the Java field title. A JSON null leaves it null.
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(YoutubeSnippet object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.thumbnails != null) {
      jsonGenerator.writeFieldName("thumbnails");
      // Writes the key, then lets the nested mapper write a complete object with its own braces.
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER.serialize(object.thumbnails, jsonGenerator, true);
    }
    if (object.title != null) {
      // Written back under "channelTitle", matching what parseField reads.
      jsonGenerator.writeStringField("channelTitle", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
