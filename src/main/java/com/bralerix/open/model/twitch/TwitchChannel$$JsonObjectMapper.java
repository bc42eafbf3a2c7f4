package com.bralerix.open.model.twitch;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Maps the three string keys. Any other key in the channel object is ignored.
 */
public final class TwitchChannel$$JsonObjectMapper extends JsonMapper<TwitchChannel> {

  @Override
  public TwitchChannel parse(g jsonParser) throws IOException {
    TwitchChannel instance = new TwitchChannel();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty TwitchChannel.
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
  public void parseField(TwitchChannel instance, String fieldName, g jsonParser) throws IOException {
    if ("game".equals(fieldName)) {
      instance.game = jsonParser.a((String) null);
    } else if ("status".equals(fieldName)) {
      instance.status = jsonParser.a((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(TwitchChannel object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Null fields are left out of the output rather than written as JSON null.
    if (object.game != null) {
      jsonGenerator.a("game", object.game);
    }
    if (object.status != null) {
      jsonGenerator.a("status", object.status);
    }
    if (object.url != null) {
      jsonGenerator.a("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
