package com.bralerix.open.model.youtube;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

/**
 * Hands the nested "id" and "snippet" objects to their own mappers, which are fetched once at
 * class load.
 */
public final class YoutubeItem$$JsonObjectMapper extends JsonMapper<YoutubeItem> {
  private static final JsonMapper<YoutubeId> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeId.class);
  private static final JsonMapper<YoutubeSnippet> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeSnippet.class);

  @Override
  public YoutubeItem parse(g jsonParser) throws IOException {
    YoutubeItem instance = new YoutubeItem();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty YoutubeItem.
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
  public void parseField(YoutubeItem instance, String fieldName, g jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // A non-object value under "id" leaves id null.
      instance.id = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("snippet".equals(fieldName)) {
      instance.snippet = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(YoutubeItem object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null id or snippet drops that key instead of writing JSON null.
    if (object.id != null) {
      jsonGenerator.a("id");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEID__JSONOBJECTMAPPER.serialize(object.id, jsonGenerator, true);
    }
    if (object.snippet != null) {
      jsonGenerator.a("snippet");
      COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBESNIPPET__JSONOBJECTMAPPER.serialize(object.snippet, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
