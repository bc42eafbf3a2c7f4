package com.bralerix.model.keyboard.search;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.utils.HashMapTypeConverter;

import java.io.IOException;

/**
 * Mapper for RuleList.Rule. Nested text and pic objects go through their own mappers, and headers
 * goes through the map converter.
 */
public final class RuleList$Rule$$JsonObjectMapper extends JsonMapper<RuleList.Rule> {
  protected static final HashMapTypeConverter HASH_MAP_CONVERTER = new HashMapTypeConverter();

  private static final JsonMapper<RuleList.RuleText> RULE_TEXT_MAPPER = LoganSquare.mapperFor(RuleList.RuleText.class);
  private static final JsonMapper<RuleList.RulePic> RULE_PIC_MAPPER = LoganSquare.mapperFor(RuleList.RulePic.class);

  public RuleList.Rule parse(g jsonParser) throws IOException {
    RuleList.Rule instance = new RuleList.Rule();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != com.a.a.a.j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != com.a.a.a.j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  /**
   * Field names not listed here are ignored. "channel" and "ua" are read with a null default.
   */
  public void parseField(RuleList.Rule instance, String fieldName, g jsonParser) throws IOException {
    if ("channel".equals(fieldName)) {
      instance.channel = jsonParser.a((String) null);
    } else if ("headers".equals(fieldName)) {
      instance.headers = HASH_MAP_CONVERTER.parse(jsonParser);
    } else if ("pic".equals(fieldName)) {
      instance.pic = RULE_PIC_MAPPER.parse(jsonParser);
    } else if ("text".equals(fieldName)) {
      instance.text = RULE_TEXT_MAPPER.parse(jsonParser);
    } else if ("ua".equals(fieldName)) {
      instance.ua = jsonParser.a((String) null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.m();
    }
  }

  public void serialize(RuleList.Rule object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // Null string and object fields are left out of the output rather than written as JSON null.
    if (object.channel != null) {
      jsonGenerator.a("channel", object.channel);
    }

    // Headers are always handed to the converter, even when null. The converter decides what gets
    // written in that case.
    HASH_MAP_CONVERTER.serialize(object.headers, "headers", true, jsonGenerator);

    if (object.pic != null) {
      jsonGenerator.a("pic");
      RULE_PIC_MAPPER.serialize(object.pic, jsonGenerator, true);
    }

    if (object.text != null) {
      jsonGenerator.a("text");
      RULE_TEXT_MAPPER.serialize(object.text, jsonGenerator, true);
    }

    if (object.ua != null) {
      jsonGenerator.a("ua", object.ua);
    }

    // Version is written every time, with no null check, unlike the fields above.
    jsonGenerator.a("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
