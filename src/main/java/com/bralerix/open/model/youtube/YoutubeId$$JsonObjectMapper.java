package com.bralerix.open.model.youtube;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Reads and writes only "videoId". Other keys in the id object are ignored.
 */
public final class YoutubeId$$JsonObjectMapper extends JsonMapper<YoutubeId> {

  @Override
  public YoutubeId parse(g jsonParser) throws IOException {
    YoutubeId instance = new YoutubeId();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty YoutubeId.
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
  public void parseField(YoutubeId instance, String fieldName, g jsonParser) throws IOException {
    if ("videoId".equals(fieldName)) {
      instance.videoId = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(YoutubeId object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null videoId leaves the key out of the output.
    if (object.videoId != null) {
      jsonGenerator.a("videoId", object.videoId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
