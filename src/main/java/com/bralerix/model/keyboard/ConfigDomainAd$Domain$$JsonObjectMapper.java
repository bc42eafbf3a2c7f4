/*
 * Reads and writes one ConfigDomainAd.Domain as a JSON object with two string keys, domain_url and
 * domain_ad_url. parse walks the keys and lets parseField copy each recognised value. serialize
 * writes each field only when it is non-null.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigDomainAd$Domain$$JsonObjectMapper extends JsonMapper<ConfigDomainAd.Domain> {
  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ConfigDomainAd.Domain parse(JsonParser jsonParser) throws IOException {
    ConfigDomainAd.Domain instance = new ConfigDomainAd.Domain();
    // Advances once only when the parser has no token yet, which happens when this mapper parses a
    // whole document rather than an array element.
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
  public void parseField(ConfigDomainAd.Domain instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("domain_ad_url".equals(fieldName)) {
      // A numeric value is stored as its text, and a JSON null, object or array as null.
      instance.domainAdUrl = jsonParser.getValueAsString(null);
    } else if ("domain_url".equals(fieldName)) {
      instance.domainUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ConfigDomainAd.Domain object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so a Domain with no domainUrl round-trips without that key.
    if (object.domainAdUrl != null) {
      jsonGenerator.writeStringField("domain_ad_url", object.domainAdUrl);
    }
    if (object.domainUrl != null) {
      jsonGenerator.writeStringField("domain_url", object.domainUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
