/*
 * Maps one NewsList.News item between JSON and its object. The nested "gif" and "video" objects
 * and each entry of the "images" array go to their own LoganSquare mappers. parse loops over the
 * keys and hands each value to parseField, which matches exact key names and leaves unknown keys
 * for parse to skip. serialize always writes "create_time" and "id" and writes the other keys only
 * when they are non-null.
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

public final class NewsList$News$$JsonObjectMapper extends JsonMapper<NewsList.News> {
  /**
   * Held statically so each nested type's mapper is fetched from LoganSquare only once.
   */
  private static final JsonMapper<NewsList.Gif> COM_QISI_MODEL_APP_NEWSLIST_GIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.Gif.class);
  private static final JsonMapper<NewsList.Images> COM_QISI_MODEL_APP_NEWSLIST_IMAGES__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.Images.class);
  private static final JsonMapper<NewsList.Video> COM_QISI_MODEL_APP_NEWSLIST_VIDEO__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.Video.class);

  @Override
  public NewsList.News parse(JsonParser jsonParser) throws IOException {
    // Built before the token check so that field initialisers, such as id starting at -1, apply to
    // keys the JSON leaves out.
    NewsList.News instance = new NewsList.News();
    if (jsonParser.getCurrentToken() == null) {
      // Needed only at the top level; a nested call already finds the parser on START_OBJECT.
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
      // Skips the subtree of any unknown key whose value is an object or array; after a handled
      // nested value it skips nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList.News instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("create_time".equals(fieldName)) {
      // A non-numeric value or JSON null gives 0.
      instance.createTime = jsonParser.getValueAsLong();
    } else if ("gif".equals(fieldName)) {
      // Called with the parser on the value's first token; a JSON null makes the Gif mapper return
      // null.
      instance.gif = COM_QISI_MODEL_APP_NEWSLIST_GIF__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      // With no "id" key the field stays -1, while "id": null sets 0, so the two cases differ for
      // News.equals.
      instance.id = jsonParser.getValueAsInt();
    } else if ("images".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NewsList.Images> collection45 = new ArrayList<NewsList.Images>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          com.bralerix.model.app.NewsList.Images value = COM_QISI_MODEL_APP_NEWSLIST_IMAGES__JSONOBJECTMAPPER.parse(jsonParser);
          // Non-object entries come back null and are kept.
          collection45.add(value);
        }
        instance.images = collection45;
      } else {
        // A JSON null or any non-array value leaves images null rather than empty.
        instance.images = null;
      }
    } else if ("list_style".equals(fieldName)) {
      instance.listStyle = jsonParser.getValueAsString(null);
    } else if ("media_type".equals(fieldName)) {
      instance.mediaType = jsonParser.getValueAsString(null);
    } else if ("source_name".equals(fieldName)) {
      instance.sourceName = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    } else if ("video".equals(fieldName)) {
      instance.video = COM_QISI_MODEL_APP_NEWSLIST_VIDEO__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(NewsList.News object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Always written, so a News read without "create_time" is written back with 0.
    jsonGenerator.writeNumberField("create_time", object.createTime);
    if (object.gif != null) {
      jsonGenerator.writeFieldName("gif");
      COM_QISI_MODEL_APP_NEWSLIST_GIF__JSONOBJECTMAPPER.serialize(object.gif, jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("id", object.id);
    List<NewsList.Images> lslist = object.images;
    if (lslist != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (NewsList.Images lsitem : lslist) {
        // Null entries are skipped, so the written array can be shorter than the list.
        if (lsitem != null) {
          COM_QISI_MODEL_APP_NEWSLIST_IMAGES__JSONOBJECTMAPPER.serialize(lsitem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.listStyle != null) {
      jsonGenerator.writeStringField("list_style", object.listStyle);
    }
    if (object.mediaType != null) {
      jsonGenerator.writeStringField("media_type", object.mediaType);
    }
    if (object.sourceName != null) {
      jsonGenerator.writeStringField("source_name", object.sourceName);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (object.video != null) {
      jsonGenerator.writeFieldName("video");
      // The nested mapper opens and closes its own object because the key was already written just
      // above.
      COM_QISI_MODEL_APP_NEWSLIST_VIDEO__JSONOBJECTMAPPER.serialize(object.video, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
