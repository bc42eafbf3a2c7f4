package com.bralerix.open.model.ifunny;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class SearchResultiFunny$$JsonObjectMapper extends JsonMapper<SearchResultiFunny> {
  /**
   * Resolved once at class load.
   */
  private static final JsonMapper<IFunnyContent> COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(IFunnyContent.class);

  @Override
  public SearchResultiFunny parse(g jsonParser) throws IOException {
    SearchResultiFunny instance = new SearchResultiFunny();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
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
  public void parseField(SearchResultiFunny instance, String fieldName, g jsonParser) throws IOException {
    if ("content".equals(fieldName)) {
      // A content value that is not an object sets content to null rather than to an empty
      // wrapper.
      instance.content = COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(SearchResultiFunny object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Null content omits the key. Otherwise the nested object is written in full, braces included,
    // since writeStartAndEnd is true.
    if (object.content != null) {
      jsonGenerator.a("content");
      COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER.serialize(object.content, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
