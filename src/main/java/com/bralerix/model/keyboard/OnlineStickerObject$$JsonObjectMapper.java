/*
 * Converts an online sticker between JSON and its object form: id and preview as strings, index as
 * an int, and large as a nested image handled by the Image mapper in a static field. parse visits
 * each key and parseField assigns the matching field. serialize writes id, index, large and
 * preview, leaving out the nulls.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class OnlineStickerObject$$JsonObjectMapper extends JsonMapper<OnlineStickerObject> {
  private static final JsonMapper<OnlineStickerObject.Image> ONLINE_STICKER_OBJECT_IMAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(OnlineStickerObject.Image.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public OnlineStickerObject parse(JsonParser jsonParser) throws IOException {
    OnlineStickerObject instance = new OnlineStickerObject();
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
  public void parseField(OnlineStickerObject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsString(null) gives the text of a scalar and null for JSON null, objects and
      // arrays, so "id": 42 becomes "42".
      instance.id = jsonParser.getValueAsString(null);
    } else if ("index".equals(fieldName)) {
      // A missing index stays 0 and a non-numeric one becomes 0.
      instance.index = jsonParser.getValueAsInt();
    } else if ("large".equals(fieldName)) {
      // The Image mapper reads the nested object up to its END_OBJECT; any non-object value gives
      // null.
      instance.large = ONLINE_STICKER_OBJECT_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(OnlineStickerObject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    // index is written even when unset, as 0.
    jsonGenerator.writeNumberField("index", object.index);
    if (object.large != null) {
      jsonGenerator.writeFieldName("large");
      // Only the field name has been written here, so true makes the Image mapper open and close
      // the nested object itself.
      ONLINE_STICKER_OBJECT_IMAGE__JSONOBJECTMAPPER.serialize(object.large, jsonGenerator, true);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
