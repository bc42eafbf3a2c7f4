/*
 * Converts the remote app config between JSON and its object form. Each of the five keys holds a
 * nested object that a dedicated mapper reads and writes, so parseField only routes values, and
 * any other key is skipped. A section that is absent or not an object stays null. serialize leaves
 * null sections out and writes the keys in alphabetical order. AppConfig.isValidConfig looks only
 * at the navigation, ad and config domain sections, so JSON holding just emoji_config parses to a
 * config it reports invalid.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.keyboard.ConfigDomainAd;
import com.bralerix.model.keyboard.ConfigDomains;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AppConfig$$JsonObjectMapper extends JsonMapper<AppConfig> {
  /**
   * All five delegate mappers are looked up once, at class initialisation, and shared by every
   * parse and serialize call.
   */
  private static final JsonMapper<NavigationConfig> NAVIGATION_CONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(NavigationConfig.class);
  private static final JsonMapper<ConfigDomainAd> CONFIG_DOMAIN_AD__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomainAd.class);
  private static final JsonMapper<ConfigDomains> CONFIG_DOMAINS__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomains.class);
  private static final JsonMapper<EmojiRecommendationConfig> EMOJI_RECOMMENDATION_CONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiRecommendationConfig.class);
  private static final JsonMapper<EmojiRecommendFilterConfig> EMOJI_RECOMMEND_FILTER_CONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiRecommendFilterConfig.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public AppConfig parse(JsonParser jsonParser) throws IOException {
    AppConfig instance = new AppConfig();
    // A parser straight from the caller has no current token, so it is advanced onto the opening
    // brace; this lets parse work both at the top of a document and when called from a parent
    // mapper.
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
      // This skips an unhandled key's object or array value. After a delegate has parsed a
      // section, the parser is on that section's END_OBJECT and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AppConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ad_domains".equals(fieldName)) {
      // When the value is not an object, for example "ad_domains": null, the delegate returns null
      // and the section counts as absent.
      instance.adDomains = CONFIG_DOMAIN_AD__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("config_domains".equals(fieldName)) {
      instance.configDomains = CONFIG_DOMAINS__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("emoji_config".equals(fieldName)) {
      instance.emojiConfig = EMOJI_RECOMMENDATION_CONFIG__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("emoji_recommend_filter_config".equals(fieldName)) {
      instance.emojiRecommendFilterConfig = EMOJI_RECOMMEND_FILTER_CONFIG__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("navigation_config".equals(fieldName)) {
      instance.navigationConfig = NAVIGATION_CONFIG__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AppConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.adDomains != null) {
      jsonGenerator.writeFieldName("ad_domains");
      CONFIG_DOMAIN_AD__JSONOBJECTMAPPER.serialize(object.adDomains, jsonGenerator, true);
    }
    if (object.configDomains != null) {
      jsonGenerator.writeFieldName("config_domains");
      CONFIG_DOMAINS__JSONOBJECTMAPPER.serialize(object.configDomains, jsonGenerator, true);
    }
    if (object.emojiConfig != null) {
      jsonGenerator.writeFieldName("emoji_config");
      EMOJI_RECOMMENDATION_CONFIG__JSONOBJECTMAPPER.serialize(object.emojiConfig, jsonGenerator, true);
    }
    if (object.emojiRecommendFilterConfig != null) {
      jsonGenerator.writeFieldName("emoji_recommend_filter_config");
      EMOJI_RECOMMEND_FILTER_CONFIG__JSONOBJECTMAPPER.serialize(object.emojiRecommendFilterConfig, jsonGenerator, true);
    }
    if (object.navigationConfig != null) {
      jsonGenerator.writeFieldName("navigation_config");
      NAVIGATION_CONFIG__JSONOBJECTMAPPER.serialize(object.navigationConfig, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
