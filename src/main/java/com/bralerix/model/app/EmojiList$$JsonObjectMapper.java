/*
 * Reads and writes an EmojiList, whose only key "emoji_list" holds an array of Emoji objects
 * handed one by one to the Emoji mapper. parse drives the key loop, parseField builds the list,
 * and serialize writes it back. The Emoji mapper is looked up once when the class loads and is
 * shared by all calls.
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

public final class EmojiList$$JsonObjectMapper extends JsonMapper<EmojiList> {
  private static final JsonMapper<Emoji> EMOJI__JSONOBJECTMAPPER = LoganSquare.mapperFor(Emoji.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public EmojiList parse(JsonParser jsonParser) throws IOException {
    EmojiList instance = new EmojiList();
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
      // If a value was an object or array that parseField did not consume, such as an unknown
      // key's value, this moves past its end so the next nextToken lands on the following key; on
      // scalars and closing tokens it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EmojiList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("emoji_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Emoji> collection1 = new ArrayList<Emoji>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object, such as null, makes the Emoji mapper return null,
          // and that null is added: for [{...}, null] the list holds two entries, one of them
          // null.
          collection1.add(EMOJI__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.emojiList = collection1;
      } else {
        instance.emojiList = null;
      }
    }
  }

  @Override
  public void serialize(EmojiList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Emoji> lst1 = object.emojiList;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("emoji_list");
      jsonGenerator.writeStartArray();
      for (Emoji element1 : lst1) {
        // Null entries are skipped, so the list from that example is written back with one
        // element.
        if (element1 != null) {
          EMOJI__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
