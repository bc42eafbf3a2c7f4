/*
 * Reads and writes a SearchResultStandard: a list of StandardSuggestion entries under "dataList",
 * plus an errorCode and an errorMsg. parse steps through one object's fields via parseField and
 * uses the StandardSuggestion mapper for each list element; serialize writes the same keys back.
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

public final class SearchResultStandard$$JsonObjectMapper extends JsonMapper<SearchResultStandard> {
  /**
   * Shared by every dataList element, both when parsing and when writing.
   */
  private static final JsonMapper<StandardSuggestion> COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER = LoganSquare.mapperFor(StandardSuggestion.class);

  @Override
  public SearchResultStandard parse(JsonParser jsonParser) throws IOException {
    SearchResultStandard instance = new SearchResultStandard();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any non-object value, including JSON null, gives null rather than an empty result.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array under an unknown key so that the loop resumes at the next field
      // name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchResultStandard instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dataList".equals(fieldName)) {
      // A non-array dataList gives null; null elements in the array are added as null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<StandardSuggestion> list = new ArrayList<StandardSuggestion>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StandardSuggestion value = COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.dataList = list;
      } else {
        instance.dataList = null;
      }
    } else if ("errorCode".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot become an int, the same value a missing key
      // leaves.
      instance.errorCode = jsonParser.getValueAsInt();
    } else if ("errorMsg".equals(fieldName)) {
      instance.errorMsg = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SearchResultStandard object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<StandardSuggestion> lslist = object.dataList;
    if (lslist != null) {
      jsonGenerator.writeFieldName("dataList");
      jsonGenerator.writeStartArray();
      for (StandardSuggestion lslistItem : lslist) {
        if (lslistItem != null) {
          COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER.serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // errorCode is a primitive, so it is always written, as 0 when never set, while a null
    // errorMsg or dataList is left out.
    jsonGenerator.writeNumberField("errorCode", object.errorCode);

    if (object.errorMsg != null) {
      jsonGenerator.writeStringField("errorMsg", object.errorMsg);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
