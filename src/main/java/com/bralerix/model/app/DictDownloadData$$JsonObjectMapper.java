/*
 * Converts a dictionary update answer between JSON and its object form. need_down and
 * to_down_locale are read directly, and dict_info is handed to the dictionary download info
 * mapper. parse stops at the object's END_OBJECT and returns the filled instance, and unknown keys
 * are skipped.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictDownloadData$$JsonObjectMapper extends JsonMapper<DictDownloadData> {
  private static final JsonMapper<DictDownloadInfo> DICT_DOWNLOAD_INFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DictDownloadInfo.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public DictDownloadData parse(JsonParser jsonParser) throws IOException {
    DictDownloadData instance = new DictDownloadData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictDownloadData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dict_info".equals(fieldName)) {
      // A dict_info that is null or not an object leaves dictInfo null, so dictInfo can be null
      // even when needDown is 1.
      instance.dictInfo = DICT_DOWNLOAD_INFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("need_down".equals(fieldName)) {
      // getValueAsInt accepts numbers, numeric strings and booleans, so "1", 1 and true all give
      // 1; a missing or unparseable value gives 0, not 1.
      instance.needDown = jsonParser.getValueAsInt();
    } else if ("to_down_locale".equals(fieldName)) {
      instance.toDownLocale = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(DictDownloadData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.dictInfo != null) {
      jsonGenerator.writeFieldName("dict_info");
      DICT_DOWNLOAD_INFO__JSONOBJECTMAPPER.serialize(object.dictInfo, jsonGenerator, true);
    }
    // need_down is written unconditionally, as 0 when the field was never set.
    jsonGenerator.writeNumberField("need_down", object.needDown);
    if (object.toDownLocale != null) {
      jsonGenerator.writeStringField("to_down_locale", object.toDownLocale);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
