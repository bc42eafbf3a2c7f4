/*
 * Maps Sticker2 to and from JSON: image and mp4 are nested objects read and written with the one
 * mapper LoganSquare supplies for Sticker2.Image, tags is a string array, and key, name and type
 * are scalars. Parsing hands each key to parseField, which ignores unknown ones; serializing
 * leaves out fields that are null and always writes type.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$$JsonObjectMapper extends JsonMapper<Sticker2> {
  /**
   * Shared by image and mp4, so both keys are read and written with the same shape.
   */
  private static final JsonMapper<Sticker2.Image> STICKER2_IMAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.Image.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Sticker2 parse(JsonParser jsonParser) throws IOException {
    Sticker2 instance = new Sticker2();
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
  public void parseField(Sticker2 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("image".equals(fieldName)) {
      instance.image = STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString(null);
    } else if ("mp4".equals(fieldName)) {
      instance.mp4 = STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("tags".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        // Each element is read as a string: a number such as 7 becomes "7", and a JSON null
        // becomes a null element in the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsString(null));
        }
        instance.tags = collection1;
      } else {
        // A tags value that is not an array, null included, leaves tags null rather than empty.
        instance.tags = null;
      }
    } else if ("type".equals(fieldName)) {
      // A string holding a number is converted; anything else that is not an int gives 0.
      instance.type = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Sticker2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.image != null) {
      jsonGenerator.writeFieldName("image");
      STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.image, jsonGenerator, true);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.mp4 != null) {
      jsonGenerator.writeFieldName("mp4");
      STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    List<String> lst1 = object.tags;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      // Null tags are dropped on writing, so a parse followed by a serialize can shorten the list:
      // ["a", null] is written as ["a"].
      for (String element1 : lst1) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Written even when 0, since type is a primitive with no null state.
    jsonGenerator.writeNumberField("type", object.type);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
