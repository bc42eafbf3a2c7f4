/*
 * Turns a support app description into JSON and back: eight string keys plus recommend_items, an
 * array of content items handled by the SupportAppContent mapper kept in a static field. parse
 * loops over the object's keys, and parseField either stores the value as a string or, for
 * recommend_items, builds a fresh list element by element. serialize writes the keys in
 * alphabetical order. It leaves out null strings and a null list, and writes each non-null list
 * element as its own object.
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

public final class SupportAppItem$$JsonObjectMapper extends JsonMapper<SupportAppItem> {
  /**
   * Shared by reading and writing recommend_items; looked up once at class initialization.
   */
  private static final JsonMapper<SupportAppContent> SUPPORT_APP_CONTENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(SupportAppContent.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SupportAppItem parse(JsonParser jsonParser) throws IOException {
    SupportAppItem instance = new SupportAppItem();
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
      // recommend_items leaves the parser on END_ARRAY and string keys on their scalar, where
      // skipChildren does nothing; only unhandled nested values are actually skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SupportAppItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      // Each string key uses getValueAsString(null): "description": 5 stores "5", while
      // "description": {"en": "x"} stores null and the object is skipped afterwards.
      instance.description = jsonParser.getValueAsString(null);
    } else if ("full_name".equals(fieldName)) {
      instance.fullName = jsonParser.getValueAsString(null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString(null);
    } else if ("package_name".equals(fieldName)) {
      instance.packageName = jsonParser.getValueAsString(null);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString(null);
    } else if ("provider_authority".equals(fieldName)) {
      instance.providerAuthority = jsonParser.getValueAsString(null);
    } else if ("recommend_items".equals(fieldName)) {
      // Only an array fills the list; a repeated recommend_items key replaces the earlier list
      // instead of appending to it.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SupportAppContent> collection1 = new ArrayList<SupportAppContent>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A null or non-object element is added as null, so the list's size matches the array's
          // length.
          collection1.add(SUPPORT_APP_CONTENT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.recommendItems = collection1;
      } else {
        // JSON null and non-array values set the list to null; an absent key leaves the field as
        // the constructor left it.
        instance.recommendItems = null;
      }
    } else if ("short_name".equals(fieldName)) {
      // short_name and full_name are read independently; SupportAppItem.getTitle chooses between
      // them afterwards.
      instance.shortName = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SupportAppItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.fullName != null) {
      jsonGenerator.writeStringField("full_name", object.fullName);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (object.packageName != null) {
      jsonGenerator.writeStringField("package_name", object.packageName);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.providerAuthority != null) {
      jsonGenerator.writeStringField("provider_authority", object.providerAuthority);
    }
    // Written between provider_authority and short_name to keep alphabetical key order; an empty
    // list is written as [].
    List<SupportAppContent> lst1 = object.recommendItems;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("recommend_items");
      jsonGenerator.writeStartArray();
      for (SupportAppContent element1 : lst1) {
        // Null elements are dropped, so a list read as [a, null, b] is written back with two
        // entries.
        if (element1 != null) {
          SUPPORT_APP_CONTENT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.shortName != null) {
      jsonGenerator.writeStringField("short_name", object.shortName);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
