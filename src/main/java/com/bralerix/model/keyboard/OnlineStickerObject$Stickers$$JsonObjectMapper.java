/*
 * Handles a page of online stickers whose only key, stickers, is an array. parseField builds a new
 * ArrayList by calling the sticker mapper for each element until END_ARRAY. serialize writes the
 * array back through the same mapper, one full object per element. Null entries are kept when
 * reading but skipped when writing.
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

public final class OnlineStickerObject$Stickers$$JsonObjectMapper extends JsonMapper<OnlineStickerObject.Stickers> {
  /**
   * Resolved once when this class is initialized and reused for every element in both directions.
   */
  private static final JsonMapper<OnlineStickerObject> ONLINE_STICKER_OBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(OnlineStickerObject.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public OnlineStickerObject.Stickers parse(JsonParser jsonParser) throws IOException {
    OnlineStickerObject.Stickers instance = new OnlineStickerObject.Stickers();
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
  public void parseField(OnlineStickerObject.Stickers instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickers".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OnlineStickerObject> collection1 = new ArrayList<OnlineStickerObject>();
        // Each nextToken moves to an element's first token; the sticker mapper reads through that
        // element's END_OBJECT, so the next call reaches the following element or END_ARRAY.
        // [{"id":"a"},{"id":"b"}] gives two stickers.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(ONLINE_STICKER_OBJECT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.stickers = collection1;
      } else {
        // [] gives an empty list, but null or any non-array value gives null, so readers of
        // stickers see both states.
        instance.stickers = null;
      }
    }
  }

  @Override
  public void serialize(OnlineStickerObject.Stickers object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false the stickers key goes into an object the caller has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<OnlineStickerObject> lst1 = object.stickers;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (OnlineStickerObject element1 : lst1) {
        if (element1 != null) {
          ONLINE_STICKER_OBJECT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
