/*
 * Converts between JSON and SearchResultYoutube objects, whose only mapped key is the "items"
 * array. parse steps through the top-level object and hands each field to parseField, which runs
 * the shared YoutubeItem mapper on every array element. serialize writes the list back through
 * that same mapper. Unlike the Twitch result there is no count field, so an object without items
 * serializes to {}.
 */
package com.bralerix.open.model.youtube;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultYoutube$$JsonObjectMapper extends JsonMapper<SearchResultYoutube> {
  /**
   * Obtained once at class load and used for every element in both directions.
   */
  private static final JsonMapper<YoutubeItem> COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(YoutubeItem.class);

  @Override
  public SearchResultYoutube parse(JsonParser jsonParser) throws IOException {
    SearchResultYoutube instance = new SearchResultYoutube();
    // Primes a parser that has not read anything yet. An empty input then has no START_OBJECT and
    // the result is null.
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
      // Skips over the value of any key other than "items" when it is an object or array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchResultYoutube instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      // Only an array is read as items. A JSON null or a scalar sets items to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<YoutubeItem> collection5 = new ArrayList<YoutubeItem>();
        // Each element starts at the token nextToken lands on, and the item parse ends on that
        // element's END_OBJECT. A non-object element is stored as a null entry.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          YoutubeItem item5 = COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection5.add(item5);
        }
        instance.items = collection5;
      } else {
        instance.items = null;
      }
    }
  }

  @Override
  public void serialize(SearchResultYoutube object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<YoutubeItem> lstItems = object.items;
    if(lstItems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for(YoutubeItem item : lstItems) {
        // Null entries are skipped, so a list holding [item, null] is written as a one-element
        // array.
        if(item != null) {
          COM_QISI_OPEN_MODEL_YOUTUBE_YOUTUBEITEM__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
