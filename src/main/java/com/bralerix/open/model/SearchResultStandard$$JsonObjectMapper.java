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
 * Maps SearchResultStandard to and from JSON with the keys dataList, errorCode and errorMsg.
 */
public final class SearchResultStandard$$JsonObjectMapper extends JsonMapper<SearchResultStandard> {
  private static final JsonMapper<StandardSuggestion> COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER = LoganSquare.mapperFor(StandardSuggestion.class);

  @Override
  public SearchResultStandard parse(g jsonParser) throws IOException {
    SearchResultStandard instance = new SearchResultStandard();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not an object yields null rather than an instance.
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
  public void parseField(SearchResultStandard instance, String fieldName, g jsonParser) throws IOException {
    if ("dataList".equals(fieldName)) {
      // A dataList that is not an array, including JSON null, sets the list to null.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<StandardSuggestion> list = new ArrayList<StandardSuggestion>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Items that are not objects are added as null.
          StandardSuggestion value = COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(value);
        }
        instance.dataList = list;
      } else {
        instance.dataList = null;
      }
    } else if ("errorCode".equals(fieldName)) {
      instance.errorCode = jsonParser.m();
    } else if ("errorMsg".equals(fieldName)) {
      instance.errorMsg = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(SearchResultStandard object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    List<StandardSuggestion> lslist = object.dataList;
    if (lslist != null) {
      jsonGenerator.a("dataList");
      jsonGenerator.a();
      for (StandardSuggestion lslistItem : lslist) {
        // Null items are skipped on write.
        if (lslistItem != null) {
          COM_QISI_OPEN_MODEL_STANDARDSUGGESTION__JSONOBJECTMAPPER.serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }

    // Written unconditionally, so a missing errorCode is written back as 0.
    jsonGenerator.a("errorCode", object.errorCode);

    // A null message leaves the key out.
    if (object.errorMsg != null) {
      jsonGenerator.a("errorMsg", object.errorMsg);
    }

    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
