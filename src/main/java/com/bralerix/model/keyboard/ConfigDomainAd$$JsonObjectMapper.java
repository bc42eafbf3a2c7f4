/*
 * Converts between ConfigDomainAd and a JSON object whose domains_ads key holds an array of domain
 * entries. parse feeds every key's value to parseField, which builds the list by running each
 * element through the Domain mapper. serialize writes the list back through that mapper, leaving
 * out null entries.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigDomainAd$$JsonObjectMapper extends JsonMapper<ConfigDomainAd> {
  /**
   * Resolved once per class load and shared by all calls, since every element uses the same Domain
   * mapper.
   */
  private static final JsonMapper<ConfigDomainAd.Domain> CONFIG_DOMAIN_AD_DOMAIN__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomainAd.Domain.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ConfigDomainAd parse(JsonParser jsonParser) throws IOException {
    ConfigDomainAd instance = new ConfigDomainAd();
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
      // Without this, an ignored key holding an object would leave the parser inside it, and its
      // inner keys would be read as keys of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigDomainAd instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("domains_ads".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ConfigDomainAd.Domain> collection1 = new ArrayList<ConfigDomainAd.Domain>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element comes back as null and is still added, so ["x"] gives a one-entry
          // list holding null.
          collection1.add(CONFIG_DOMAIN_AD_DOMAIN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.domainsAds = collection1;
      } else {
        instance.domainsAds = null;
      }
    }
  }

  @Override
  public void serialize(ConfigDomainAd object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ConfigDomainAd.Domain> lst1 = object.domainsAds;
    // A null list leaves the key out; an empty list is written as [].
    if (lst1 != null) {
      jsonGenerator.writeFieldName("domains_ads");
      jsonGenerator.writeStartArray();
      for (ConfigDomainAd.Domain element1 : lst1) {
        if (element1 != null) {
          CONFIG_DOMAIN_AD_DOMAIN__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
