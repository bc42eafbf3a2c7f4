/*
 * Reads and writes the JSON form of a domain section, which is a list of domains plus an integer
 * position. parse walks the object key by key and hands each value to parseField. parseField fills
 * the list by calling the Domain mapper once per array element and reads the position as an int.
 * serialize writes the same two keys back, with the Domain mapper, held in a static field, used in
 * both directions.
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

public final class ConfigDomains$ViewDomains$$JsonObjectMapper extends JsonMapper<ConfigDomains.ViewDomains> {
  private static final JsonMapper<ConfigDomains.Domain> CONFIG_DOMAINS_DOMAIN__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.Domain.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ConfigDomains.ViewDomains parse(JsonParser jsonParser) throws IOException {
    ConfigDomains.ViewDomains instance = new ConfigDomains.ViewDomains();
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
      // After parseField the parser sits on a scalar, an END token, or the start of an unhandled
      // nested value; skipChildren steps over only the last kind, so the next nextToken reaches
      // the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigDomains.ViewDomains instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("domains".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ConfigDomains.Domain> collection1 = new ArrayList<ConfigDomains.Domain>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element, such as the null in [{…}, null], makes the Domain mapper return
          // null, so the list gets two entries with the second null.
          collection1.add(CONFIG_DOMAINS_DOMAIN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.domains = collection1;
      } else {
        // Any non-array value, JSON null or an object included, leaves domains null.
        instance.domains = null;
      }
    } else if ("position".equals(fieldName)) {
      // An absent key leaves position at 0; a numeric string such as "3" gives 3, and an
      // unparsable value gives 0, which ViewDomains.isValidConfig still accepts.
      instance.position = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ConfigDomains.ViewDomains object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ConfigDomains.Domain> lst1 = object.domains;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("domains");
      jsonGenerator.writeStartArray();
      for (ConfigDomains.Domain element1 : lst1) {
        if (element1 != null) {
          CONFIG_DOMAINS_DOMAIN__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // position has no null state, so it is always written, as 0 when input never set it.
    jsonGenerator.writeNumberField("position", object.position);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
