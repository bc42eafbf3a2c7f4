/*
 * Converts a tagged search result between JSON and its object form: keyword as a string and goods
 * as an array of goods groups, each read and written by the Goods mapper held in a static field.
 * parse walks the top-level keys, and parseField dispatches on goods or keyword. serialize writes
 * goods before keyword and skips either one when null.
 */
package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchDataWithTag$$JsonObjectMapper extends JsonMapper<SearchDataWithTag> {
  private static final JsonMapper<SearchDataWithTag.Goods> SEARCH_DATA_WITH_TAG_GOODS__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchDataWithTag.Goods.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SearchDataWithTag parse(JsonParser jsonParser) throws IOException {
    SearchDataWithTag instance = new SearchDataWithTag();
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
      // Goods parsing ends on END_ARRAY and keyword on its scalar, so skipChildren matters only
      // for other keys that carry objects or arrays.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchDataWithTag instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("goods".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SearchDataWithTag.Goods> collection1 = new ArrayList<SearchDataWithTag.Goods>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each Goods parse reads one element through its END_OBJECT; a non-object element comes
          // back null and stays in the list at its index.
          collection1.add(SEARCH_DATA_WITH_TAG_GOODS__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.goods = collection1;
      } else {
        // Any other value type clears goods, so "goods": "none" gives null rather than an error.
        instance.goods = null;
      }
    } else if ("keyword".equals(fieldName)) {
      // A numeric keyword is kept as its text; null, an object or an array gives null.
      instance.keyword = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(SearchDataWithTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<SearchDataWithTag.Goods> lst1 = object.goods;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("goods");
      jsonGenerator.writeStartArray();
      for (SearchDataWithTag.Goods element1 : lst1) {
        if (element1 != null) {
          // Passing true lets the Goods mapper open and close each element's object inside the
          // array.
          SEARCH_DATA_WITH_TAG_GOODS__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.keyword != null) {
      jsonGenerator.writeStringField("keyword", object.keyword);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
