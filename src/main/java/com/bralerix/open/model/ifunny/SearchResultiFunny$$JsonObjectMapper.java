/*
 * Converts the top-level SearchResultiFunny object, whose only handled key is "content", to and
 * from JSON. The content value is handed to the IFunnyContent mapper, which in turn uses the item
 * and extended mappers, so one parse call reads the whole tree. Unknown top-level keys are
 * skipped.
 */
package com.bralerix.open.model.ifunny;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class SearchResultiFunny$$JsonObjectMapper extends JsonMapper<SearchResultiFunny> {
  private static final JsonMapper<IFunnyContent> COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(IFunnyContent.class);

  @Override
  public SearchResultiFunny parse(JsonParser jsonParser) throws IOException {
    SearchResultiFunny instance = new SearchResultiFunny();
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
  public void parseField(SearchResultiFunny instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content".equals(fieldName)) {
      // A missing or non-object "content" leaves content null, so it must be checked before its
      // items are read.
      instance.content = COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(SearchResultiFunny object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.content != null) {
      // Writing the key before calling the nested mapper with writeStartAndEnd true produces
      // "content":{...}. A null content omits the key.
      jsonGenerator.writeFieldName("content");
      COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYCONTENT__JSONOBJECTMAPPER.serialize(object.content, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
