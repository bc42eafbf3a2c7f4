/*
 * Reads and writes StickerCategory.CategoriesList, whose categories key holds an array of category
 * objects. parseField fills a new list through the StickerCategory mapper, which in turn uses the
 * BaseCategory mapper for name, and serialize writes the list back as a categories array.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StickerCategory$CategoriesList$$JsonObjectMapper extends JsonMapper<StickerCategory.CategoriesList> {
  /**
   * StickerCategory mapper from LoganSquare, used for each array element in both directions.
   */
  private static final JsonMapper<StickerCategory> STICKER_CATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(StickerCategory.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public StickerCategory.CategoriesList parse(JsonParser jsonParser) throws IOException {
    StickerCategory.CategoriesList instance = new StickerCategory.CategoriesList();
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
  public void parseField(StickerCategory.CategoriesList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("categories".equals(fieldName)) {
      // Anything but an array, such as null or an object, leaves categories null; parse then
      // passes over an object value with skipChildren.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<StickerCategory> collection1 = new ArrayList<StickerCategory>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element makes the element mapper return null, so [{...}, "x"] gives a
          // list of two whose second entry is null.
          collection1.add(STICKER_CATEGORY__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.categories = collection1;
      } else {
        instance.categories = null;
      }
    }
  }

  @Override
  public void serialize(StickerCategory.CategoriesList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<StickerCategory> lst1 = object.categories;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      for (StickerCategory element1 : lst1) {
        // Null entries are dropped, so that list is written back as an array of one object.
        if (element1 != null) {
          STICKER_CATEGORY__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
