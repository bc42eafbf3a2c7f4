/*
 * Converts ThirdPartyAppInfo objects to and from JSON with streaming Jackson calls. parse builds
 * an object with the no-argument constructor and walks its top-level keys. It hands each value to
 * parseField, which maps a known key to a setter and ignores the rest. serialize writes the same
 * keys back through the getters. Because parsing starts from that constructor, any key missing
 * from the JSON leaves the value that constructor preset, not null or zero.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class ThirdPartyAppInfo$$JsonObjectMapper extends JsonMapper<ThirdPartyAppInfo> {
  @Override
  public ThirdPartyAppInfo parse(JsonParser jsonParser) throws IOException {
    ThirdPartyAppInfo instance = new ThirdPartyAppInfo();
    // A fresh parser has no current token yet, so it is advanced once. A parser already on a
    // value, as when a caller passes in a nested object, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // For anything but an object, such as a JSON array or null, skipChildren consumes the whole
    // value so the caller's parser stays aligned, and the result is null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads one key, moves onto its value and lets parseField read it. The skipChildren
    // after it jumps over a nested object or array that parseField did not consume, e.g. an
    // unknown "extra":{"a":1}. For scalar values it does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ThirdPartyAppInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon_url".equals(fieldName)) {
      // String keys use getValueAsString(null), which gives null for JSON null, objects and
      // arrays, so such a value overwrites any preset with null.
      instance.setAppIconUrl(jsonParser.getValueAsString(null));
    } else if ("app_name".equals(fieldName)) {
      instance.setAppName(jsonParser.getValueAsString(null));
    } else if ("preview_url".equals(fieldName)) {
      instance.setAppShowUrl(jsonParser.getValueAsString(null));
    } else if ("category".equals(fieldName)) {
      instance.setCategory(jsonParser.getValueAsString(null));
    } else if ("default_show".equals(fieldName)) {
      // getValueAsInt turns a numeric string such as "1" into 1 and yields 0 for null or
      // non-numeric values, which isDefaultShow treats as false.
      instance.setDefaultShow(jsonParser.getValueAsInt());
    } else if ("app_id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("max_result".equals(fieldName)) {
      instance.setMaxResultCount(jsonParser.getValueAsInt());
    } else if ("message_num".equals(fieldName)) {
      instance.setMessageNum(jsonParser.getValueAsInt());
    } else if ("msg_update_time".equals(fieldName)) {
      instance.setMsgUpdateTime(jsonParser.getValueAsString(null));
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jsonParser.getValueAsString(null));
    } else if ("search_url".equals(fieldName)) {
      instance.setSearchUrl(jsonParser.getValueAsString(null));
    } else if ("suggest_url".equals(fieldName)) {
      instance.setSuggestBaseUrl(jsonParser.getValueAsString(null));
    } else if ("summary_description".equals(fieldName)) {
      instance.setSummaryDescription(jsonParser.getValueAsString(null));
    } else if ("update_time".equals(fieldName)) {
      instance.setUpdateTime(jsonParser.getValueAsString(null));
    } else if ("home_link".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ThirdPartyAppInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, so a caller can place them inside
    // an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // String fields are written only when non-null, so a null value is left out of the output
    // instead of becoming JSON null.
    if (object.getAppIconUrl() != null) {
      jsonGenerator.writeStringField("icon_url", object.getAppIconUrl());
    }
    if (object.getAppName() != null) {
      jsonGenerator.writeStringField("app_name", object.getAppName());
    }
    if (object.getAppShowUrl() != null) {
      jsonGenerator.writeStringField("preview_url", object.getAppShowUrl());
    }
    if (object.getCategory() != null) {
      jsonGenerator.writeStringField("category", object.getCategory());
    }
    // The three int fields are always written, zero included.
    jsonGenerator.writeNumberField("default_show", object.getDefaultShow());
    if (object.getId() != null) {
      jsonGenerator.writeStringField("app_id", object.getId());
    }
    // getMaxResultCount replaces a non-positive count with 3 and stores it. An object parsed with
    // "max_result":0 therefore serializes as "max_result":3 and keeps 3 afterwards.
    jsonGenerator.writeNumberField("max_result", object.getMaxResultCount());
    jsonGenerator.writeNumberField("message_num", object.getMessageNum());
    if (object.getMsgUpdateTime() != null) {
      jsonGenerator.writeStringField("msg_update_time", object.getMsgUpdateTime());
    }
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("package_name", object.getPackageName());
    }
    if (object.getSearchUrl() != null) {
      jsonGenerator.writeStringField("search_url", object.getSearchUrl());
    }
    if (object.getSuggestBaseUrl() != null) {
      jsonGenerator.writeStringField("suggest_url", object.getSuggestBaseUrl());
    }
    if (object.getSummaryDescription() != null) {
      jsonGenerator.writeStringField("summary_description", object.getSummaryDescription());
    }
    if (object.getUpdateTime() != null) {
      jsonGenerator.writeStringField("update_time", object.getUpdateTime());
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("home_link", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
