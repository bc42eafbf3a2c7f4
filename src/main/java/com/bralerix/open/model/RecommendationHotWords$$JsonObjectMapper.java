package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps RecommendationHotWords to and from an object with "name" and "tags" keys.
 */
public final class RecommendationHotWords$$JsonObjectMapper extends JsonMapper<RecommendationHotWords> {

  @Override
  public RecommendationHotWords parse(g jsonParser) throws IOException {
    RecommendationHotWords instance = new RecommendationHotWords();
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
  public void parseField(RecommendationHotWords instance, String fieldName, g jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      instance.id = jsonParser.a((String) null);
    } else if ("tags".equals(fieldName)) {
      // A non-array tags value sets tags to null, which merge skips.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.a() != j.END_ARRAY) {
          String value = jsonParser.a((String) null);
          // Elements are kept as read, so null entries stay in the list. Merge then files them
          // under a null key.
          list.add(value);
        }
        instance.tags = list;
      } else {
        instance.tags = null;
      }
    }
  }

  @Override
  public void serialize(RecommendationHotWords object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // A null id leaves out the "name" key.
    if (object.id != null) {
      jsonGenerator.a("name", object.id);
    }

    List<String> lslist = object.tags;
    if (lslist != null) {
      jsonGenerator.a("tags");
      jsonGenerator.a();
      for (String lslistItem : lslist) {
        // Null tags are dropped when writing, so they do not survive a round trip.
        if (lslistItem != null) {
          jsonGenerator.b(lslistItem);
        }
      }
      jsonGenerator.b();
    }

    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
