/*
 * Converts between OpAppList and a JSON object whose "apps" key holds an array of app objects and
 * whose "timeused" key holds a string. parse walks the object key by key and hands each value to
 * parseField, while serialize writes the same two keys back. Both delegate every array element to
 * one ThirdPartyAppInfo mapper that all calls share. Keys other than these two are passed over.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.List;

public final class OpAppList$$JsonObjectMapper extends JsonMapper<OpAppList> {
  private static final JsonMapper<ThirdPartyAppInfo> THIRDPARTYAPPINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ThirdPartyAppInfo.class);

  public OpAppList parse(JsonParser jsonParser) throws IOException {
    OpAppList instance = new OpAppList();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one; a parser already sitting on START_OBJECT is used as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, such as a JSON null or a number, is skipped and null is returned instead of
    // an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps past any part of a value that parseField did not read, such as an object under an
      // unknown key, so the next loop turn lands on a key; for a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(OpAppList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("apps".equals(fieldName)) {
      // A non-array value here, including JSON null, leaves appList null; an array element that
      // parses to null is still added to the list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.List<ThirdPartyAppInfo> collection70 = new java.util.ArrayList<ThirdPartyAppInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ThirdPartyAppInfo item71;

          item71 = THIRDPARTYAPPINFO__JSONOBJECTMAPPER.parse(jsonParser);

          collection70.add(item71);
        }
        instance.appList = collection70;
      } else {
        instance.appList = null;
      }
    } else if ("timeused".equals(fieldName)) {
      instance.timeused = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(OpAppList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<ThirdPartyAppInfo> collection70 = object.appList;
    // A null list leaves out the "apps" key, and null elements are dropped, so a list [a, null] is
    // written as a one-element array.
    if (collection70 != null) {
      jsonGenerator.writeFieldName("apps");
      jsonGenerator.writeStartArray();
      for (ThirdPartyAppInfo element71 : collection70) {
        if (element71 != null) {
          THIRDPARTYAPPINFO__JSONOBJECTMAPPER.serialize(element71, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.timeused != null) {
      jsonGenerator.writeStringField("timeused", object.timeused);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
