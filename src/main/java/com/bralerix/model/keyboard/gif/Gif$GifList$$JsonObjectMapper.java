/*
 * Reads and writes Gif.GifList, whose one key, gifs, holds an array of Gif objects. parseField
 * collects each element through the Gif mapper, and serialize writes the list back as an array
 * with one object per element.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Gif$GifList$$JsonObjectMapper extends JsonMapper<Gif.GifList> {
  private static final JsonMapper<Gif> GIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Gif.GifList parse(JsonParser jsonParser) throws IOException {
    Gif.GifList instance = new Gif.GifList();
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
  public void parseField(Gif.GifList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gifs".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Gif> collection1 = new ArrayList<Gif>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element starts at the token nextToken just reached. A non-object element such as
          // 5 makes the Gif mapper return null, so [{...}, 5] yields a two-entry list whose second
          // entry is null.
          collection1.add(GIF__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.gifs = collection1;
      } else {
        // A gifs value that is not an array, such as null or an object, leaves the list null;
        // parse then passes over an object value with skipChildren.
        instance.gifs = null;
      }
    }
  }

  @Override
  public void serialize(Gif.GifList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Gif> lst1 = object.gifs;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("gifs");
      jsonGenerator.writeStartArray();
      for (Gif element1 : lst1) {
        // Null entries are dropped, so the [{...}, 5] example above comes back out as a
        // one-element array.
        if (element1 != null) {
          GIF__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
