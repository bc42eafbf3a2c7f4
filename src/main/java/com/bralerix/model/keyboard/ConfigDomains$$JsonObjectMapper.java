/*
 * Converts between ConfigDomains and a JSON object with two keys, default_view_domains and
 * match_view_domains, each handed to the same ViewDomains mapper. parse steps through the keys and
 * lets parseField route them. serialize writes each nested object only when it is non-null.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigDomains$$JsonObjectMapper extends JsonMapper<ConfigDomains> {
  /**
   * Both fields share this one mapper, looked up once when the class initializes.
   */
  private static final JsonMapper<ConfigDomains.ViewDomains> CONFIG_DOMAINS_VIEW_DOMAINS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.ViewDomains.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ConfigDomains parse(JsonParser jsonParser) throws IOException {
    ConfigDomains instance = new ConfigDomains();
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
      // When a ViewDomains value was parsed, the parser already sits on its END_OBJECT and nothing
      // is skipped. For an unknown key holding an object or array, the whole value is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigDomains instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("default_view_domains".equals(fieldName)) {
      // A value that is not an object, such as null or a string, sets the field to null.
      instance.defaultViewDomains = CONFIG_DOMAINS_VIEW_DOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("match_view_domains".equals(fieldName)) {
      instance.matchViewDomains = CONFIG_DOMAINS_VIEW_DOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ConfigDomains object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.defaultViewDomains != null) {
      jsonGenerator.writeFieldName("default_view_domains");
      CONFIG_DOMAINS_VIEW_DOMAINS__JSONOBJECTMAPPER.serialize(object.defaultViewDomains, jsonGenerator, true);
    }
    if (object.matchViewDomains != null) {
      jsonGenerator.writeFieldName("match_view_domains");
      CONFIG_DOMAINS_VIEW_DOMAINS__JSONOBJECTMAPPER.serialize(object.matchViewDomains, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
