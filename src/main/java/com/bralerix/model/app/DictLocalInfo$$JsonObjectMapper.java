/*
 * Converts dictionary file details between JSON and its object form using eight keys: dict_type,
 * engine_type, file_name, is_ab_test_dict, locale, size, using_locale and version. Compared with
 * the download info mapper, it has file_name and using_locale in place of download_url and
 * check_value. Numbers are written unconditionally and strings only when non-null, so a round trip
 * turns a missing number into 0.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictLocalInfo$$JsonObjectMapper extends JsonMapper<DictLocalInfo> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public DictLocalInfo parse(JsonParser jsonParser) throws IOException {
    DictLocalInfo instance = new DictLocalInfo();
    // Advancing only when no token is current lets the same method either start a document or
    // continue inside a parent's value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      // getCurrentName on the FIELD_NAME token gives the key, and the following nextToken moves
      // onto its value before parseField runs.
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictLocalInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dict_type".equals(fieldName)) {
      instance.dictType = jsonParser.getValueAsInt();
    } else if ("engine_type".equals(fieldName)) {
      instance.engineType = jsonParser.getValueAsInt();
    } else if ("file_name".equals(fieldName)) {
      instance.fileName = jsonParser.getValueAsString(null);
    } else if ("is_ab_test_dict".equals(fieldName)) {
      instance.isABTestDict = jsonParser.getValueAsInt();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString(null);
    } else if ("size".equals(fieldName)) {
      // size uses getValueAsLong, so JSON null or a non-numeric string gives 0.
      instance.size = jsonParser.getValueAsLong();
    } else if ("using_locale".equals(fieldName)) {
      // using_locale is read separately from locale; either may be absent and then stays null.
      instance.usingLocale = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(DictLocalInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("dict_type", object.dictType);
    jsonGenerator.writeNumberField("engine_type", object.engineType);
    if (object.fileName != null) {
      jsonGenerator.writeStringField("file_name", object.fileName);
    }
    jsonGenerator.writeNumberField("is_ab_test_dict", object.isABTestDict);
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    jsonGenerator.writeNumberField("size", object.size);
    if (object.usingLocale != null) {
      jsonGenerator.writeStringField("using_locale", object.usingLocale);
    }
    // version is the last key written because keys go out in alphabetical order; parse accepts
    // them in any order.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
