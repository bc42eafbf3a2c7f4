/*
 * Reads and writes one goods group. It holds a products array of product objects, handed to the
 * Product mapper in a static field, and a query array of plain strings read in place. parseField
 * builds a new list for whichever array key it meets. serialize writes products then query,
 * skipping a null list and null elements in either.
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

public final class SearchDataWithTag$Goods$$JsonObjectMapper extends JsonMapper<SearchDataWithTag.Goods> {
  private static final JsonMapper<SearchData.Product> SEARCH_DATA_PRODUCT__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchData.Product.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public SearchDataWithTag.Goods parse(JsonParser jsonParser) throws IOException {
    SearchDataWithTag.Goods instance = new SearchDataWithTag.Goods();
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
  public void parseField(SearchDataWithTag.Goods instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("products".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SearchData.Product> collection1 = new ArrayList<SearchData.Product>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is handed whole to the Product mapper, which returns null for anything
          // but an object, so the list keeps one entry per array element.
          collection1.add(SEARCH_DATA_PRODUCT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.products = collection1;
      } else {
        // A non-array products value, JSON null included, leaves the field null.
        instance.products = null;
      }
    } else if ("query".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Strings come straight from the array tokens: ["a", 1, null] gives "a", "1" and null,
          // three entries.
          collection2.add(jsonParser.getValueAsString(null));
        }
        instance.query = collection2;
      } else {
        // "query": null and a bare string such as "query": "shoes" both give null, not a one-item
        // list.
        instance.query = null;
      }
    }
  }

  @Override
  public void serialize(SearchDataWithTag.Goods object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<SearchData.Product> lst1 = object.products;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("products");
      jsonGenerator.writeStartArray();
      for (SearchData.Product element1 : lst1) {
        if (element1 != null) {
          SEARCH_DATA_PRODUCT__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // query is written after products, keeping alphabetical key order; an empty list is written as
    // [].
    List<String> lst2 = object.query;
    if (lst2 != null) {
      jsonGenerator.writeFieldName("query");
      jsonGenerator.writeStartArray();
      for (String element2 : lst2) {
        // Null strings are dropped, so ["a", null] is written back as ["a"].
        if (element2 != null) {
          jsonGenerator.writeString(element2);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
