package com.bralerix.open.model.youtube;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Reads "height", "url" and "width". Other keys are ignored.
 */
public final class YoutubeThumbnail$$JsonObjectMapper extends JsonMapper<YoutubeThumbnail> {

  @Override
  public YoutubeThumbnail parse(g jsonParser) throws IOException {
    YoutubeThumbnail instance = new YoutubeThumbnail();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty YoutubeThumbnail.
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
  public void parseField(YoutubeThumbnail instance, String fieldName, g jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      instance.height = jsonParser.m();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.a((String) null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.m();
    }
  }

  @Override
  public void serialize(YoutubeThumbnail object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // height and width are always written, so a missing size comes back out as 0. url is written
    // only when non-null.
    jsonGenerator.a("height", object.height);
    if (object.url != null) {
      jsonGenerator.a("url", object.url);
    }
    jsonGenerator.a("width", object.width);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
