/*
 * Converts a StickerList to and from JSON with Jackson's streaming parser and generator, handing
 * each element of the "stickerList" array to the shared Sticker mapper. parse places the parser on
 * an object, reads each field name, advances to its value and passes it to parseField, then skips
 * whatever that value left unread. serialize writes the list as an array field and is called with
 * writeStartAndEnd false when the caller has already opened the enclosing object.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StickerList$$JsonObjectMapper extends JsonMapper<StickerList> {
  private static final JsonMapper<Sticker> STICKER_MAPPER = LoganSquare.mapperFor(Sticker.class);

  public StickerList parse(JsonParser jsonParser) throws IOException {
    StickerList instance = new StickerList();
    // A fresh parser has no current token yet, so it is advanced once; a parser already placed on
    // this object's START_OBJECT by an outer mapper is left as it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or an array, is skipped whole and yields
    // null rather than an empty StickerList.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Unknown fields with object or array values are skipped here so the loop stays in step;
      // after the array branch the parser sits on END_ARRAY, where this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(StickerList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickerList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sticker> collection1 = new ArrayList<Sticker>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Sticker item1 = STICKER_MAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.stickerList = collection1;
      } else {
        instance.stickerList = null;
      }
    }
  }

  public void serialize(StickerList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<Sticker> lstSticker = object.stickerList;
    // A null list leaves the key out entirely, so parsing the output gives the instance's default
    // value for the field.
    if (lstSticker != null) {
      jsonGenerator.writeFieldName("stickerList");
      jsonGenerator.writeStartArray();

      for (Sticker _item : lstSticker) {
        // Null elements are dropped, so a three-element list holding one null is written as a
        // two-element array.
        if (_item != null) {
          STICKER_MAPPER.serialize(_item, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
