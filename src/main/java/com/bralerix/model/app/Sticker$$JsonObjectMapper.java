/*
 * Converts Sticker to and from JSON, handling the keys Sticker declares and passing every other
 * key to the mapper LoganSquare holds for BaseCategory. parse calls parseField for each key, and
 * parseField falls through to the parent's parseField for any name it does not know. serialize
 * writes Sticker's keys, then calls the parent's serialize with writeStartAndEnd false, so the
 * inherited keys land inside the same object. Keys are the @JsonField names, or the Java field
 * names where a field has no annotation.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.keyboard.sticker.BaseCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker$$JsonObjectMapper extends JsonMapper<Sticker> {
  /**
   * Serves both inherited-field parsing and serializing, and is looked up once when the class
   * loads.
   */
  private static final JsonMapper<BaseCategory> parentObjectMapper = LoganSquare.mapperFor(BaseCategory.class);

  @Override
  public Sticker parse(JsonParser jsonParser) throws IOException {
    // Created before the token check, so keys the JSON leaves out keep whatever the no-argument
    // constructor leaves.
    Sticker instance = new Sticker();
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
      // After the parent mapper has seen a key it does not recognise either, this skips any object
      // or array value so parsing resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Sticker instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author".equals(fieldName)) {
      instance.author = jsonParser.getValueAsString(null);
    } else if ("channel_type".equals(fieldName)) {
      instance.channelType = jsonParser.getValueAsInt();
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("hasDownload".equals(fieldName)) {
      // Boolean keys use Jackson's coercion, so a JSON null or an unreadable value gives false.
      instance.hasDownload = jsonParser.getValueAsBoolean();
    } else if ("hd_image".equals(fieldName)) {
      instance.hdImage = jsonParser.getValueAsString(null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // A JSON null or non-numeric id becomes 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("is_push_new".equals(fieldName)) {
      instance.isPushNew = jsonParser.getValueAsBoolean();
    } else if ("is_recommend".equals(fieldName)) {
      instance.isRecommend = jsonParser.getValueAsBoolean();
    } else if ("isShowRedPoint".equals(fieldName)) {
      instance.isShowRedPoint = jsonParser.getValueAsBoolean();
    } else if ("is_top".equals(fieldName)) {
      instance.isTop = jsonParser.getValueAsBoolean();
    } else if ("is_valid".equals(fieldName)) {
      instance.isValid = jsonParser.getValueAsBoolean();
    } else if ("jumpTarget".equals(fieldName)) {
      instance.jumpTarget = jsonParser.getValueAsString(null);
    } else if ("localPath".equals(fieldName)) {
      instance.localPath = jsonParser.getValueAsString(null);
    } else if ("previews".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection26 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null entry is added as a null string.
          String value = jsonParser.getValueAsString(null);
          collection26.add(value);
        }
        instance.previews = collection26;
      } else {
        // A JSON null or non-array value sets previews to null rather than to an empty list.
        instance.previews = null;
      }
    } else if ("priority".equals(fieldName)) {
      instance.priority = jsonParser.getValueAsInt();
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getValueAsString(null);
    } else if ("sticker_key".equals(fieldName)) {
      instance.stickerKey = jsonParser.getValueAsString(null);
    } else if ("zip_package".equals(fieldName)) {
      instance.zipPackage = jsonParser.getValueAsString(null);
    } else {
      // Sticker does not know this key, so BaseCategory's mapper decides whether it fills an
      // inherited field; parse then skips any object or array value it leaves unread.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(Sticker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.author != null) {
      jsonGenerator.writeStringField("author", object.author);
    }
    // Primitive fields are written on every call, so a Sticker parsed from {} still yields "id":0,
    // "channel_type":0 and false for every boolean key.
    jsonGenerator.writeNumberField("channel_type", object.channelType);
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    jsonGenerator.writeBooleanField("hasDownload", object.hasDownload);
    if (object.hdImage != null) {
      jsonGenerator.writeStringField("hd_image", object.hdImage);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeBooleanField("is_push_new", object.isPushNew);
    jsonGenerator.writeBooleanField("is_recommend", object.isRecommend);
    jsonGenerator.writeBooleanField("isShowRedPoint", object.isShowRedPoint);
    jsonGenerator.writeBooleanField("is_top", object.isTop);
    jsonGenerator.writeBooleanField("is_valid", object.isValid);
    if (object.jumpTarget != null) {
      jsonGenerator.writeStringField("jumpTarget", object.jumpTarget);
    }
    if (object.localPath != null) {
      jsonGenerator.writeStringField("localPath", object.localPath);
    }
    List<String> lslist = object.previews;
    if (lslist != null) {
      jsonGenerator.writeFieldName("previews");
      jsonGenerator.writeStartArray();
      for (String lsitem : lslist) {
        // Null entries are dropped, so ["a", null] is written back as ["a"].
        if (lsitem != null) {
          jsonGenerator.writeString(lsitem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("priority", object.priority);
    if (object.size != null) {
      jsonGenerator.writeStringField("size", object.size);
    }
    if (object.stickerKey != null) {
      jsonGenerator.writeStringField("sticker_key", object.stickerKey);
    }
    if (object.zipPackage != null) {
      jsonGenerator.writeStringField("zip_package", object.zipPackage);
    }
    // Passing false keeps the parent from opening a second object, so its keys go into this one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    // The end is written after the parent's fields so that they stay inside this object.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
