package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Maps only the annotated fields of ThirdPartyAppInfo. The unannotated ones are neither read nor
 * written.
 */
public final class ThirdPartyAppInfo$$JsonObjectMapper extends JsonMapper<ThirdPartyAppInfo> {
  @Override
  public ThirdPartyAppInfo parse(g jsonParser) throws IOException {
    // The no-argument constructor fills in defaults, and those survive for any key the payload
    // omits.
    ThirdPartyAppInfo instance = new ThirdPartyAppInfo();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // A value that is not START_OBJECT yields null, not a partly filled instance.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    // Keys may come in any order. A repeated key overwrites the earlier value.
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(ThirdPartyAppInfo instance, String fieldName, g jsonParser) throws IOException {
    // Unknown keys match no branch and leave the instance unchanged.
    if ("icon_url".equals(fieldName)) {
      instance.setAppIconUrl(jsonParser.a((String) null));
    } else if ("app_name".equals(fieldName)) {
      instance.setAppName(jsonParser.a((String) null));
    } else if ("preview_url".equals(fieldName)) {
      instance.setAppShowUrl(jsonParser.a((String) null));
    } else if ("category".equals(fieldName)) {
      instance.setCategory(jsonParser.a((String) null));
    } else if ("default_show".equals(fieldName)) {
      instance.setDefaultShow(jsonParser.m());
    } else if ("app_id".equals(fieldName)) {
      instance.setId(jsonParser.a((String) null));
    } else if ("max_result".equals(fieldName)) {
      instance.setMaxResultCount(jsonParser.m());
    } else if ("message_num".equals(fieldName)) {
      instance.setMessageNum(jsonParser.m());
    } else if ("msg_update_time".equals(fieldName)) {
      instance.setMsgUpdateTime(jsonParser.a((String) null));
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jsonParser.a((String) null));
    } else if ("search_url".equals(fieldName)) {
      instance.setSearchUrl(jsonParser.a((String) null));
    } else if ("suggest_url".equals(fieldName)) {
      instance.setSuggestBaseUrl(jsonParser.a((String) null));
    } else if ("summary_description".equals(fieldName)) {
      instance.setSummaryDescription(jsonParser.a((String) null));
    } else if ("update_time".equals(fieldName)) {
      instance.setUpdateTime(jsonParser.a((String) null));
    } else if ("home_link".equals(fieldName)) {
      instance.setUrl(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(ThirdPartyAppInfo object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, only the fields are written and the caller supplies the enclosing object.
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Null strings are omitted rather than written as null. Parsing such output back restores the
    // constructor defaults, not null.
    if (object.getAppIconUrl() != null) {
      jsonGenerator.a("icon_url", object.getAppIconUrl());
    }
    if (object.getAppName() != null) {
      jsonGenerator.a("app_name", object.getAppName());
    }
    if (object.getAppShowUrl() != null) {
      jsonGenerator.a("preview_url", object.getAppShowUrl());
    }
    if (object.getCategory() != null) {
      jsonGenerator.a("category", object.getCategory());
    }
    // Int fields have no null form, so they are always written, 0 included.
    jsonGenerator.a("default_show", object.getDefaultShow());
    if (object.getId() != null) {
      jsonGenerator.a("app_id", object.getId());
    }
    // This goes through the getter, so a stored value of 0 or less goes out as 3 and is also saved
    // back into the object.
    jsonGenerator.a("max_result", object.getMaxResultCount());
    jsonGenerator.a("message_num", object.getMessageNum());
    if (object.getMsgUpdateTime() != null) {
      jsonGenerator.a("msg_update_time", object.getMsgUpdateTime());
    }
    if (object.getPackageName() != null) {
      jsonGenerator.a("package_name", object.getPackageName());
    }
    if (object.getSearchUrl() != null) {
      jsonGenerator.a("search_url", object.getSearchUrl());
    }
    if (object.getSuggestBaseUrl() != null) {
      jsonGenerator.a("suggest_url", object.getSuggestBaseUrl());
    }
    if (object.getSummaryDescription() != null) {
      jsonGenerator.a("summary_description", object.getSummaryDescription());
    }
    if (object.getUpdateTime() != null) {
      jsonGenerator.a("update_time", object.getUpdateTime());
    }
    if (object.getUrl() != null) {
      jsonGenerator.a("home_link", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
