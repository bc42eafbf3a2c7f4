/*
 * Converts the top-level sticker listing between JSON and its object form. Its one handled key,
 * stickers, holds an array of sticker groups, and the group mapper reads and writes them one at a
 * time. Any other key is passed over, so an object without stickers parses to an instance whose
 * list is null.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$Stickers$$JsonObjectMapper extends JsonMapper<Sticker2.Stickers> {
  /**
   * Looked up once at class initialisation; every array element goes through this one mapper.
   */
  private static final JsonMapper<Sticker2.StickerGroup> STICKER2_STICKER_GROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.StickerGroup.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Sticker2.Stickers parse(JsonParser jsonParser) throws IOException {
    Sticker2.Stickers instance = new Sticker2.Stickers();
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
  public void parseField(Sticker2.Stickers instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickers".equals(fieldName)) {
      // A stickers value of null or an object sets the list to null; only an array builds a list,
      // which may be empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sticker2.StickerGroup> collection1 = new ArrayList<Sticker2.StickerGroup>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed in place. The group mapper stops on each group's own
          // END_OBJECT, so nextToken then reaches either the next element or the array's
          // END_ARRAY.
          collection1.add(STICKER2_STICKER_GROUP__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.stickers = collection1;
      } else {
        instance.stickers = null;
      }
    }
  }

  @Override
  public void serialize(Sticker2.Stickers object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Sticker2.StickerGroup> lst1 = object.stickers;
    // A null list writes no stickers key at all, and parse turns that back into null.
    if (lst1 != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (Sticker2.StickerGroup element1 : lst1) {
        if (element1 != null) {
          STICKER2_STICKER_GROUP__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
