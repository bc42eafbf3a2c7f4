package com.bralerix.open.model.youtube;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "items" array. No other key is read or written.
 */
public final class SearchResultYoutube$$JsonObjectMapper extends JsonMapper<SearchResultYoutube> {
  private static final JsonMapper<YoutubeItem> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeItem.class);

  @Override
  public SearchResultYoutube parse(g jsonParser) throws IOException {
    SearchResultYoutube instance = new SearchResultYoutube();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty result.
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
  public void parseField(SearchResultYoutube instance, String fieldName, g jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // An empty array gives an empty list. A non-array value sets items to null.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<YoutubeItem> collection5 = new ArrayList<YoutubeItem>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Non-object elements come back null and are kept in the list as null.
          YoutubeItem item5 = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection5.add(item5);
        }
        instance.items = collection5;
      } else {
        instance.items = null;
      }
    }
  }

  @Override
  public void serialize(SearchResultYoutube object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    List<YoutubeItem> lstItems = object.items;
    // Null entries are skipped, so the written array may be shorter than the list.
    if(lstItems != null) {
      jsonGenerator.a("items");
      jsonGenerator.a();
      for(YoutubeItem item : lstItems) {
        if(item != null) {
          COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
