/*
 * Converts between SoundList and a JSON object whose one handled key, sound_list, holds an array
 * of packs. parse steps through the keys and hands each value to parseField, which runs every
 * array element through the shared Sound mapper. serialize writes the list back through that same
 * mapper.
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

public final class SoundList$$JsonObjectMapper extends JsonMapper<SoundList> {
  private static final JsonMapper<Sound> SOUND__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sound.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SoundList parse(JsonParser jsonParser) throws IOException {
    SoundList instance = new SoundList();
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
      // Skips the subtree of any object or array value that parseField did not read. After a
      // handled array the parser is on END_ARRAY, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SoundList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sound_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sound> collection1 = new ArrayList<Sound>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Elements that are not objects come back as null and are still added, so [{...}, 5]
          // yields two entries, the second null.
          collection1.add(SOUND__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.soundList = collection1;
      } else {
        instance.soundList = null;
      }
    }
  }

  @Override
  public void serialize(SoundList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Sound> lst1 = object.soundList;
    // A null list omits the key and an empty one writes []. Null entries are dropped, so a parsed
    // [{...}, 5] comes back with one element.
    if (lst1 != null) {
      jsonGenerator.writeFieldName("sound_list");
      jsonGenerator.writeStartArray();
      for (Sound element1 : lst1) {
        if (element1 != null) {
          SOUND__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
