/*
 * Reads and writes a RuleList.Rule as JSON. The strings "channel" and "ua" and the int "version"
 * are handled directly, "headers" goes through a HashMapTypeConverter, and "pic" and "text" are
 * passed to the nested RulePic and RuleText mappers. As in the other generated mappers, parse
 * walks the object's fields, hands each value to parseField, and skips what that value left
 * unread. serialize writes the fields in a fixed order and leaves out null strings and null nested
 * objects.
 */
package com.bralerix.model.keyboard.search;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.utils.HashMapTypeConverter;

import java.io.IOException;

public final class RuleList$Rule$$JsonObjectMapper extends JsonMapper<RuleList.Rule> {
  /**
   * A single converter instance is used both to parse and to serialize headers.
   */
  protected static final HashMapTypeConverter HASH_MAP_CONVERTER = new HashMapTypeConverter();

  private static final JsonMapper<RuleList.RuleText> RULE_TEXT_MAPPER = LoganSquare.mapperFor(RuleList.RuleText.class);
  private static final JsonMapper<RuleList.RulePic> RULE_PIC_MAPPER = LoganSquare.mapperFor(RuleList.RulePic.class);

  public RuleList.Rule parse(JsonParser jsonParser) throws IOException {
    RuleList.Rule instance = new RuleList.Rule();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and returns null, so a nested "rule": null gives a null Rule
    // rather than an empty one.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Keeps the loop aligned when a field is unknown or when its value is an object or array
      // that parseField did not consume.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(RuleList.Rule instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("channel".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null or for an object or array value, while
      // numbers and booleans come back as their text.
      instance.channel = jsonParser.getValueAsString(null);
    } else if ("headers".equals(fieldName)) {
      instance.headers = HASH_MAP_CONVERTER.parse(jsonParser);
    } else if ("pic".equals(fieldName)) {
      instance.pic = RULE_PIC_MAPPER.parse(jsonParser);
    } else if ("text".equals(fieldName)) {
      instance.text = RULE_TEXT_MAPPER.parse(jsonParser);
    } else if ("ua".equals(fieldName)) {
      instance.ua = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      // getValueAsInt() with no default gives 0 when the value cannot be converted, so a missing
      // or bad version reads as 0.
      instance.version = jsonParser.getValueAsInt();
    }
  }

  public void serialize(RuleList.Rule object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.channel != null) {
      jsonGenerator.writeStringField("channel", object.channel);
    }

    // No null check is made here; the converter is given the field name and decides what to write
    // for headers.
    HASH_MAP_CONVERTER.serialize(object.headers, "headers", true, jsonGenerator);

    if (object.pic != null) {
      jsonGenerator.writeFieldName("pic");
      RULE_PIC_MAPPER.serialize(object.pic, jsonGenerator, true);
    }

    if (object.text != null) {
      jsonGenerator.writeFieldName("text");
      RULE_TEXT_MAPPER.serialize(object.text, jsonGenerator, true);
    }

    if (object.ua != null) {
      jsonGenerator.writeStringField("ua", object.ua);
    }

    // version is a primitive int, so it is always written, including 0.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
