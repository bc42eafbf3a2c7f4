/*
 * Converts IFunnyItem to and from JSON. link, thumb_url and title are plain strings, while
 * "extended" is a nested object handed to the IFunnyExtended mapper, fetched once from
 * LoganSquare. parse loops over the keys and calls parseField for each, and serialize writes the
 * non-null fields in a fixed order. Items reach this mapper as array elements from IFunnyContent's
 * mapper.
 */
package com.bralerix.open.model.ifunny;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class IFunnyItem$$JsonObjectMapper extends JsonMapper<IFunnyItem> {
  private static final JsonMapper<IFunnyExtended> COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER = LoganSquare.mapperFor(IFunnyExtended.class);

  @Override
  public IFunnyItem parse(JsonParser jsonParser) throws IOException {
    IFunnyItem instance = new IFunnyItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Array elements that are not objects end here with null, which IFunnyContent's mapper still
    // adds to its list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After an "extended" object the nested parse has already consumed it up to its closing
      // brace, so this skip does nothing. It matters only for unknown object or array values.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(IFunnyItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("extended".equals(fieldName)) {
      // A non-object "extended", e.g. a string, gives null.
      instance.extended = COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("link".equals(fieldName)) {
      instance.link = jsonParser.getValueAsString(null);
    } else if ("thumb_url".equals(fieldName)) {
      instance.thumbUrl = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(IFunnyItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.extended != null) {
      // The key is written first, then the nested mapper opens and closes the object itself
      // because writeStartAndEnd is true.
      jsonGenerator.writeFieldName("extended");
      COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER.serialize(object.extended, jsonGenerator, true);
    }
    if (object.link != null) {
      jsonGenerator.writeStringField("link", object.link);
    }
    if (object.thumbUrl != null) {
      jsonGenerator.writeStringField("thumb_url", object.thumbUrl);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
