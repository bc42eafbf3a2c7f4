package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class OpPushItem$$JsonObjectMapper extends JsonMapper<OpPushItem> {
  /**
   * Returns null when the current value is not START_OBJECT. Keys not handled in parseField are
   * skipped.
   */
  public OpPushItem parse(g jsonParser) throws IOException {
    OpPushItem instance = new OpPushItem();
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

  /**
   * Goes through the setters because the model fields are private. Keys absent from the JSON keep
   * Java defaults: 0 for id, type and create_time, and null for strings.
   */
  public void parseField(OpPushItem instance, String fieldName, g jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
      instance.setAppId(jsonParser.a((String) null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.m());
    } else if ("preview_url".equals(fieldName)) {
      instance.setPreviewUrl(jsonParser.a((String) null));
    } else if ("create_time".equals(fieldName)) {
      instance.setTime(jsonParser.n());
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.a((String) null));
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.m());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.a((String) null));
    }
  }

  public void serialize(OpPushItem object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    if (object.getAppId() != null) {
      jsonGenerator.a("app_id", object.getAppId());
    }
    // Primitive fields are always written, even when they hold 0. Null strings are omitted.
    jsonGenerator.a("id", object.getId());
    if (object.getPreviewUrl() != null) {
      jsonGenerator.a("preview_url", object.getPreviewUrl());
    }
    jsonGenerator.a("create_time", object.getTime());
    if (object.getTitle() != null) {
      jsonGenerator.a("title", object.getTitle());
    }
    jsonGenerator.a("type", object.getType());
    if (object.getUrl() != null) {
      jsonGenerator.a("url", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
