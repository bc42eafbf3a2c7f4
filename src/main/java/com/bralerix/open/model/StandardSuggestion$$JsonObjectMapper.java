package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Maps StandardSuggestion to and from JSON, handling the keys in alphabetical order.
 */
public final class StandardSuggestion$$JsonObjectMapper extends JsonMapper<StandardSuggestion> {

  @Override
  public StandardSuggestion parse(g jsonParser) throws IOException {
    StandardSuggestion instance = new StandardSuggestion();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not an object yields null.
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
  public void parseField(StandardSuggestion instance, String fieldName, g jsonParser) throws IOException {
    // Unknown keys fall through and are ignored.
    if ("content_url".equals(fieldName)) {
      instance.content_url = jsonParser.a((String) null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.a((String) null);
    } else if ("thumbnail_url".equals(fieldName)) {
      instance.thumbnail_url = jsonParser.a((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(StandardSuggestion object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // Each null field is left out rather than written as JSON null.
    if (object.content_url != null) {
      jsonGenerator.a("content_url", object.content_url);
    }

    if (object.description != null) {
      jsonGenerator.a("description", object.description);
    }

    if (object.thumbnail_url != null) {
      jsonGenerator.a("thumbnail_url", object.thumbnail_url);
    }

    if (object.title != null) {
      jsonGenerator.a("title", object.title);
    }

    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
