/*
 * Converts a server dictionary description between JSON and its object form, with eight keys
 * covering the locale, engine and dictionary type, version, A/B flag, download address, size and
 * check value. The four int keys and the long size are written unconditionally. The three strings
 * are written only when set, and all keys go out in alphabetical order.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictDownloadInfo$$JsonObjectMapper extends JsonMapper<DictDownloadInfo> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public DictDownloadInfo parse(JsonParser jsonParser) throws IOException {
    DictDownloadInfo instance = new DictDownloadInfo();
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
      // skipChildren moves past an object or array given for a scalar key, such as "locale": {},
      // so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictDownloadInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("check_value".equals(fieldName)) {
      // check_value is read as text; a numeric value comes back as its digits rather than null.
      instance.checkValue = jsonParser.getValueAsString(null);
    } else if ("dict_type".equals(fieldName)) {
      instance.dictType = jsonParser.getValueAsInt();
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.getValueAsString(null);
    } else if ("engine_type".equals(fieldName)) {
      instance.engineType = jsonParser.getValueAsInt();
    } else if ("is_ab_test_dict".equals(fieldName)) {
      // is_ab_test_dict is kept as an int, so JSON true reads as 1 and false as 0.
      instance.isABTestDict = jsonParser.getValueAsInt();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString(null);
    } else if ("size".equals(fieldName)) {
      // size is read as a long, so a value past the int range, such as 3000000000, is kept whole.
      instance.size = jsonParser.getValueAsLong();
    } else if ("version".equals(fieldName)) {
      // getValueAsInt cuts a fractional version such as 2.7 to 2 and parses a string such as "3"
      // to 3.
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(DictDownloadInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.checkValue != null) {
      jsonGenerator.writeStringField("check_value", object.checkValue);
    }
    jsonGenerator.writeNumberField("dict_type", object.dictType);
    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }
    jsonGenerator.writeNumberField("engine_type", object.engineType);
    jsonGenerator.writeNumberField("is_ab_test_dict", object.isABTestDict);
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    jsonGenerator.writeNumberField("size", object.size);
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
