/*
 * Reads and writes GifTag.GifTagList, whose tag_list key holds an array of tag objects. parseField
 * builds a fresh ArrayList through the GifTag mapper and stores it, and serialize writes the list
 * back as a tag_list array.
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

public final class GifTag$GifTagList$$JsonObjectMapper extends JsonMapper<GifTag.GifTagList> {
  /**
   * GifTag mapper from LoganSquare, shared by the parsing and the writing of every element.
   */
  private static final JsonMapper<GifTag> GIF_TAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(GifTag.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public GifTag.GifTagList parse(JsonParser jsonParser) throws IOException {
    GifTag.GifTagList instance = new GifTag.GifTagList();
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
  public void parseField(GifTag.GifTagList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GifTag> collection1 = new ArrayList<GifTag>();
        // The loop ends on the END_ARRAY token. Each GifTag parse leaves the parser on the last
        // token of its element, so the next nextToken reaches the following element.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object, such as "a", is added as null rather than skipped.
          collection1.add(GIF_TAG__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.tagList = collection1;
      } else {
        // A tag_list value that is not an array, null included, leaves the list null.
        instance.tagList = null;
      }
    }
  }

  @Override
  public void serialize(GifTag.GifTagList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GifTag> lst1 = object.tagList;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("tag_list");
      jsonGenerator.writeStartArray();
      for (GifTag element1 : lst1) {
        // Null entries are dropped, so a list of three with one null is written as an array of
        // two.
        if (element1 != null) {
          GIF_TAG__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
