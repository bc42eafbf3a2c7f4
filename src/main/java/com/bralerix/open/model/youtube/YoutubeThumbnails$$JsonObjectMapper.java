/*
 * Converts between JSON and YoutubeThumbnails objects with the Jackson streaming parser and
 * generator, as a LoganSquare mapper. parse walks the fields of one JSON object and passes each
 * name to parseField. parseField sends the values under "default", "high" and "medium" to the
 * shared YoutubeThumbnail mapper. serialize writes those three fields back through the same mapper
 * and skips any that are null.
 */
package com.bralerix.open.model.youtube;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class YoutubeThumbnails$$JsonObjectMapper extends JsonMapper<YoutubeThumbnails> {
  /**
   * Obtained once from LoganSquare and reused for all three nested thumbnail objects, both when
   * reading and when writing.
   */
  private static final JsonMapper<YoutubeThumbnail> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeThumbnail.class);

  @Override
  public YoutubeThumbnails parse(JsonParser jsonParser) throws IOException {
    YoutubeThumbnails instance = new YoutubeThumbnails();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // token before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value so that parseField, and any nested mapper, starts
      // on the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes object or array values of fields that parseField ignored, so the loop resumes at
      // the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeThumbnails instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unrecognized names do nothing here; the caller skips their values.
    if ("default".equals(fieldName)) {
      instance.thumbDefault = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("high".equals(fieldName)) {
      instance.thumbHigh = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("medium".equals(fieldName)) {
      instance.thumbMedium = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(YoutubeThumbnails object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null thumbnails are left out entirely instead of being written as JSON null.
    if (object.thumbDefault != null) {
      jsonGenerator.writeFieldName("default");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.serialize(object.thumbDefault, jsonGenerator, true);
    }
    if (object.thumbHigh != null) {
      jsonGenerator.writeFieldName("high");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.serialize(object.thumbHigh, jsonGenerator, true);
    }
    if (object.thumbMedium != null) {
      jsonGenerator.writeFieldName("medium");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAIL__JSONOBJECTMAPPER.serialize(object.thumbMedium, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
