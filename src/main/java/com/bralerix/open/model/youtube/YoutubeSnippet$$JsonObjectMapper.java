package com.bralerix.open.model.youtube;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

/**
 * Maps "description", "thumbnails" and "channelTitle". Other keys are ignored on parse.
 */
public final class YoutubeSnippet$$JsonObjectMapper extends JsonMapper<YoutubeSnippet> {
  private static final JsonMapper<YoutubeThumbnails> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeThumbnails.class);

  @Override
  public YoutubeSnippet parse(g jsonParser) throws IOException {
    YoutubeSnippet instance = new YoutubeSnippet();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty YoutubeSnippet.
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(YoutubeSnippet instance, String fieldName, g jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.description = jsonParser.a((String) null);
    } else if ("thumbnails".equals(fieldName)) {
      instance.thumbnails = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("channelTitle".equals(fieldName)) {
      // "channelTitle" goes into the field named title and is written back under the same key.
      instance.title = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(YoutubeSnippet object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    if (object.description != null) {
      jsonGenerator.a("description", object.description);
    }
    // thumbnails is written as a nested object through its own mapper, or left out when null.
    if (object.thumbnails != null) {
      jsonGenerator.a("thumbnails");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBETHUMBNAILS__JSONOBJECTMAPPER.serialize(object.thumbnails, jsonGenerator, true);
    }
    if (object.title != null) {
      jsonGenerator.a("channelTitle", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
