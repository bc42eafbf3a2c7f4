package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes OpenDictModel under the JSON keys from its annotations. The derived tag maps
 * are never serialized.
 */
public final class OpenDictModel$$JsonObjectMapper extends JsonMapper<OpenDictModel> {
  private static final JsonMapper<RecommendationHotWords> COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendationHotWords.class);

  @Override
  public OpenDictModel parse(g jsonParser) throws IOException {
    OpenDictModel instance = new OpenDictModel();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not an object gives null, not an empty model.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    // Each field value goes to parseField. Names it does not list are ignored.
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(OpenDictModel instance, String fieldName, g jsonParser) throws IOException {
    if ("recommendationHotWords".equals(fieldName)) {
      // A value that is not an array, including JSON null, sets the field to null.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<RecommendationHotWords> list = new ArrayList<RecommendationHotWords>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Elements that are not objects parse to null and are still added to the list.
          RecommendationHotWords value = COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.appSuggestion = list;
      } else {
        instance.appSuggestion = null;
      }
    } else if ("appHotWords".equals(fieldName)) {
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<RecommendationHotWords> list = new ArrayList<RecommendationHotWords>();
        while (jsonParser.a() != j.END_ARRAY) {
          RecommendationHotWords value = COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.contentSuggestion = list;
      } else {
        instance.contentSuggestion = null;
      }
    }
  }

  @Override
  public void serialize(OpenDictModel object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Per LoganSquare, writeStartAndEnd decides whether this call also writes the enclosing object
    // braces.
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    List<RecommendationHotWords> lslist = object.appSuggestion;
    // A null list leaves the key out entirely.
    if (lslist != null) {
      jsonGenerator.a("recommendationHotWords");
      jsonGenerator.a();
      // Null elements are skipped, so a list parsed with nulls comes back shorter.
      for (RecommendationHotWords lslistItem : lslist) {
        if (lslistItem != null) {
          COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }

    List<RecommendationHotWords> lslist2 = object.contentSuggestion;
    if (lslist2 != null) {
      jsonGenerator.a("appHotWords");
      jsonGenerator.a();
      for (RecommendationHotWords lslist2Item : lslist2) {
        if (lslist2Item != null) {
          COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.serialize(lslist2Item, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }

    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
