package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class OpPushItem$ItemCount$$JsonObjectMapper extends JsonMapper<OpPushItem.ItemCount> {
  public OpPushItem.ItemCount parse(g jsonParser) throws IOException {
    OpPushItem.ItemCount instance = new OpPushItem.ItemCount();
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
   * Assigns fields directly since they are package-private. A missing "count" stays 0 and so adds
   * nothing to getNewCount.
   */
  public void parseField(OpPushItem.ItemCount instance, String fieldName, g jsonParser) throws IOException {
    if ("count".equals(fieldName)) {
      instance.count = jsonParser.m();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.a((String) null);
    }
  }

  public void serialize(OpPushItem.ItemCount object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // count is always written, even when 0. id is written only when non-null.
    jsonGenerator.a("count", object.count);
    if (object.id != null) {
      jsonGenerator.a("id", object.id);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
