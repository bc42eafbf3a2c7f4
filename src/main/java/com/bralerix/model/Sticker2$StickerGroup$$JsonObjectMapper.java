/*
 * Converts a sticker group between JSON and its object form. The author object goes to the
 * designer mapper, and each element of the stickers array goes to the sticker mapper. parse loops
 * over the group's keys and hands each one to parseField, which assigns the matching field; a
 * later duplicate key overwrites an earlier one. serialize writes only non-null fields, in
 * alphabetical key order, and each delegate writes its own braces.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.app.Designer;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$StickerGroup$$JsonObjectMapper extends JsonMapper<Sticker2.StickerGroup> {
  /**
   * Both delegate mappers are looked up once, when this class is initialised, and reused for every
   * call.
   */
  private static final JsonMapper<Designer> DESIGNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Designer.class);
  private static final JsonMapper<Sticker2> STICKER2__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  @Override
  public Sticker2.StickerGroup parse(JsonParser jsonParser) throws IOException {
    Sticker2.StickerGroup instance = new Sticker2.StickerGroup();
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
      // When parseField has consumed a nested object or array, the parser sits on its end token
      // and this skip does nothing; it only acts on unhandled values that open a structure.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Sticker2.StickerGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author".equals(fieldName)) {
      // The delegate returns null when the value is not an object, for example a string author, so
      // the field ends up null.
      instance.author = DESIGNER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString(null);
    } else if ("icon_big".equals(fieldName)) {
      instance.iconBig = jsonParser.getValueAsString(null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("stickers".equals(fieldName)) {
      // Any non-array value, including JSON null, sets the list to null rather than an empty list;
      // [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sticker2> collection1 = new ArrayList<Sticker2>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object, such as null or a number, is added as a null entry,
          // so [{...}, null] yields a list of size two.
          collection1.add(STICKER2__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.stickers = collection1;
      } else {
        instance.stickers = null;
      }
    }
  }

  @Override
  public void serialize(Sticker2.StickerGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.author != null) {
      jsonGenerator.writeFieldName("author");
      DESIGNER__JSONOBJECTMAPPER.serialize(object.author, jsonGenerator, true);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (object.iconBig != null) {
      jsonGenerator.writeStringField("icon_big", object.iconBig);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    List<Sticker2> lst1 = object.stickers;
    if (lst1 != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (Sticker2 element1 : lst1) {
        // Null entries are dropped on output, so that two-element list is written back holding one
        // sticker.
        if (element1 != null) {
          STICKER2__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
