/*
 * Reads and writes Gif as JSON with LoganSquare's JsonMapper over Jackson's streaming parser and
 * generator. parse walks the keys of one object and hands each value to parseField, which fills
 * the matching field and sends the gif and mp4 objects to the shared Media mapper. serialize
 * writes the same keys back and leaves out the null ones.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Gif$$JsonObjectMapper extends JsonMapper<Gif> {
  private static final JsonMapper<Gif.Media> GIF_MEDIA__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.Media.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Gif parse(JsonParser jsonParser) throws IOException {
    Gif instance = new Gif();
    // A parser fresh from a stream has no current token yet; a parent mapper calls in with the
    // parser already on the value.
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
      // If parseField left an object or array unread, as for an unknown key like "extra": {...},
      // skipChildren passes to its end so the next nextToken reads the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Gif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gif".equals(fieldName)) {
      instance.gif = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("index".equals(fieldName)) {
      instance.index = jsonParser.getValueAsInt();
    } else if ("mp4".equals(fieldName)) {
      instance.mp4 = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString(null);
    } else if ("source_id".equals(fieldName)) {
      instance.sourceId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Gif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.gif != null) {
      jsonGenerator.writeFieldName("gif");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.gif, jsonGenerator, true);
    }
    // An int has no null, so index is written even when 0, which is the value a missing key
    // leaves.
    jsonGenerator.writeNumberField("index", object.index);
    if (object.mp4 != null) {
      jsonGenerator.writeFieldName("mp4");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.sourceId != null) {
      jsonGenerator.writeStringField("source_id", object.sourceId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
