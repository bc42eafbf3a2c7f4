/*
 * Converts between JSON and OpenDictModel using Jackson streaming calls, and hands each array
 * element to the RecommendationHotWords mapper. The JSON key "recommendationHotWords" fills
 * appSuggestion and "appHotWords" fills contentSuggestion, in both directions. parse walks one
 * object's fields and passes each value to parseField; serialize writes the two lists back under
 * the same keys.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OpenDictModel$$JsonObjectMapper extends JsonMapper<OpenDictModel> {
  /**
   * Looked up once when the class loads and shared by both lists, for parsing and for writing each
   * element.
   */
  private static final JsonMapper<RecommendationHotWords> COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendationHotWords.class);

  @Override
  public OpenDictModel parse(JsonParser jsonParser) throws IOException {
    OpenDictModel instance = new OpenDictModel();
    // At the start of a stream there is no current token yet, so the parser is advanced once; for
    // a nested value it already sits on it.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as a JSON null, is skipped and gives null rather than an empty
    // model.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value under an unknown key; after a known array, parseField has
      // left the parser on END_ARRAY, so this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OpenDictModel instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("recommendationHotWords".equals(fieldName)) {
      // A non-array value sets the list to null; null or non-object elements come back from the
      // nested parse as null and are still added.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecommendationHotWords> list = new ArrayList<RecommendationHotWords>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RecommendationHotWords value = COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.appSuggestion = list;
      } else {
        instance.appSuggestion = null;
      }
    } else if ("appHotWords".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecommendationHotWords> list = new ArrayList<RecommendationHotWords>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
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
  public void serialize(OpenDictModel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<RecommendationHotWords> lslist = object.appSuggestion;
    // A null list writes no key, while an empty list writes an empty array; null elements are
    // dropped.
    if (lslist != null) {
      jsonGenerator.writeFieldName("recommendationHotWords");
      jsonGenerator.writeStartArray();
      for (RecommendationHotWords lslistItem : lslist) {
        if (lslistItem != null) {
          COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<RecommendationHotWords> lslist2 = object.contentSuggestion;
    if (lslist2 != null) {
      jsonGenerator.writeFieldName("appHotWords");
      jsonGenerator.writeStartArray();
      for (RecommendationHotWords lslist2Item : lslist2) {
        if (lslist2Item != null) {
          COM_QISI_OPEN_MODEL_RECOMMENDATIONHOTWORDS__JSONOBJECTMAPPER.serialize(lslist2Item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
