package com.bralerix.open.model.twitch;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Keys other than "large", "medium" and "small" are skipped on parse.
 */
public final class TwitchPreview$$JsonObjectMapper extends JsonMapper<TwitchPreview> {

  @Override
  public TwitchPreview parse(g jsonParser) throws IOException {
    TwitchPreview instance = new TwitchPreview();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      // Non-object input yields null, not an empty TwitchPreview.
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
  public void parseField(TwitchPreview instance, String fieldName, g jsonParser) throws IOException {
    if ("large".equals(fieldName)) {
      instance.large = jsonParser.a((String) null);
    } else if ("medium".equals(fieldName)) {
      instance.medium = jsonParser.a((String) null);
    } else if ("small".equals(fieldName)) {
      instance.small = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(TwitchPreview object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Each size is written only when non-null, so absent keys stay absent after a round trip.
    if (object.large != null) {
      jsonGenerator.a("large", object.large);
    }
    if (object.medium != null) {
      jsonGenerator.a("medium", object.medium);
    }
    if (object.small != null) {
      jsonGenerator.a("small", object.small);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
