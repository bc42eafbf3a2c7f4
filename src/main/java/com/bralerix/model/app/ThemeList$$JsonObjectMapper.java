/*
 * Maps ThemeList to and from a JSON object with one handled key, theme_list. parse advances
 * through each key and lets parseField build the list by running every element through the cached
 * Theme mapper. serialize emits the list through the same mapper, skipping null entries.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThemeList$$JsonObjectMapper extends JsonMapper<ThemeList> {
  private static final JsonMapper<Theme> THEME__JSONOBJECTMAPPER = LoganSquare.mapperFor(Theme.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public ThemeList parse(JsonParser jsonParser) throws IOException {
    ThemeList instance = new ThemeList();
    // Steps once only when the parser has not started, so this works both for top-level input and
    // for a value already positioned by an enclosing mapper.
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
      // After parseField, the parser is on a scalar, on the END_ARRAY of theme_list, or on the
      // start of an unread value. Only the last case skips anything.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ThemeList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("theme_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Theme> collection1 = new ArrayList<Theme>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element's first token is already current, so the Theme mapper begins on it. A
          // non-object element such as "x" becomes a null entry.
          collection1.add(THEME__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.themeList = collection1;
      } else {
        instance.themeList = null;
      }
    }
  }

  @Override
  public void serialize(ThemeList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Theme> lst1 = object.themeList;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("theme_list");
      jsonGenerator.writeStartArray();
      for (Theme element1 : lst1) {
        if (element1 != null) {
          THEME__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
