/*
 * Converts NewsList to and from JSON with Jackson's streaming parser and generator, and hands each
 * element of the "news_list" array to the mapper LoganSquare holds for NewsList.News. parse walks
 * the object's keys and passes each value to parseField. parseField fills only "has_more" and
 * "news_list" and ignores any other key. serialize writes the same two keys back and leaves out
 * whichever is null.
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

public final class NewsList$$JsonObjectMapper extends JsonMapper<NewsList> {
  /**
   * Looked up once when the class loads, then shared by parsing and serializing of every list
   * element.
   */
  private static final JsonMapper<NewsList.News> COM_QISI_MODEL_APP_NEWSLIST_NEWS__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.News.class);

  @Override
  public NewsList parse(JsonParser jsonParser) throws IOException {
    NewsList instance = new NewsList();
    // A fresh parser has no current token yet, so it is advanced once; a parser already positioned
    // by an enclosing mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Anything other than an object, a JSON null included, yields null; skipChildren steps over
      // an array so the caller's parser stays balanced.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored a key whose value is an object or array, this skips that whole
      // subtree; after a nested parse the parser already sits on the closing token, so nothing is
      // skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("has_more".equals(fieldName)) {
      // A JSON null keeps hasMore null, while a missing key leaves it untouched; other values go
      // through Jackson's boolean coercion, which gives false for anything it cannot read as true.
      instance.hasMore = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null;
    } else if ("news_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NewsList.News> collection47 = new ArrayList<NewsList.News>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element such as null parses to null and is still added, so the list keeps
          // the array's length.
          com.bralerix.model.app.NewsList.News value = COM_QISI_MODEL_APP_NEWSLIST_NEWS__JSONOBJECTMAPPER.parse(jsonParser);
          collection47.add(value);
        }
        instance.newsList = collection47;
      } else {
        // Any non-array value, a JSON null included, sets the list to null rather than to an empty
        // list.
        instance.newsList = null;
      }
    }
  }

  @Override
  public void serialize(NewsList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the fields are written, so a caller can place them inside an object it has
    // already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.hasMore != null) {
      jsonGenerator.writeBooleanField("has_more", object.hasMore);
    }
    List<NewsList.News> lslist = object.newsList;
    if (lslist != null) {
      jsonGenerator.writeFieldName("news_list");
      jsonGenerator.writeStartArray();
      for (NewsList.News lsitem : lslist) {
        // Null elements are dropped, so a list read from [null, {...}] is written back with one
        // element.
        if (lsitem != null) {
          COM_QISI_MODEL_APP_NEWSLIST_NEWS__JSONOBJECTMAPPER.serialize(lsitem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
