/*
 * Converts OpPushItem.PushItemList to and from a JSON object with two arrays: "update_count",
 * whose elements go through the ItemCount mapper, and "apps_info", whose elements go through the
 * OpPushItem mapper. Both element mappers are looked up once from LoganSquare and kept in static
 * fields. parseField builds a fresh ArrayList for whichever array key it meets. serialize writes
 * update_count before apps_info.
 */
package com.bralerix.open.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.List;

public final class OpPushItem$PushItemList$$JsonObjectMapper extends JsonMapper<OpPushItem.PushItemList> {
  private static final JsonMapper<OpPushItem> OPPUSHITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(OpPushItem.class);
  private static final JsonMapper<OpPushItem.ItemCount> ITEMCOUNT__JSONOBJECTMAPPER = LoganSquare.mapperFor(OpPushItem.ItemCount.class);

  public OpPushItem.PushItemList parse(JsonParser jsonParser) throws IOException {
    OpPushItem.PushItemList instance = new OpPushItem.PushItemList();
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
      // Skips any unread rest of a value, such as an object under an unknown key, so the loop
      // stays lined up on key tokens.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(OpPushItem.PushItemList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("update_count".equals(fieldName)) {
      // A value that is not an array, such as JSON null, sets itemCountList to null; a null
      // element inside the array is kept in the list as null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.List<OpPushItem.ItemCount> collection102 = new java.util.ArrayList<OpPushItem.ItemCount>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OpPushItem.ItemCount item103;

          item103 = ITEMCOUNT__JSONOBJECTMAPPER.parse(jsonParser);

          collection102.add(item103);
        }
        // Each occurrence of the key replaces the list, so if "update_count" appears twice only
        // the last array is kept.
        instance.itemCountList = collection102;
      } else {
        instance.itemCountList = null;
      }
    } else if ("apps_info".equals(fieldName)) {
      // Same handling as update_count: a non-array value gives a null itemList, and each element
      // is parsed as a full OpPushItem.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.List<OpPushItem> collection104 = new java.util.ArrayList<OpPushItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OpPushItem item105;

          item105 = OPPUSHITEM__JSONOBJECTMAPPER.parse(jsonParser);

          collection104.add(item105);
        }
        instance.itemList = collection104;
      } else {
        instance.itemList = null;
      }
    }
  }

  public void serialize(OpPushItem.PushItemList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<OpPushItem.ItemCount> collection102 = object.itemCountList;
    // A null list omits its key entirely, while an empty list is written as []; null elements are
    // skipped, and passing true wraps each element in its own object braces.
    if (collection102 != null) {
      jsonGenerator.writeFieldName("update_count");
      jsonGenerator.writeStartArray();
      for (OpPushItem.ItemCount element103 : collection102) {
        if (element103 != null) {
          ITEMCOUNT__JSONOBJECTMAPPER.serialize(element103, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<OpPushItem> collection104 = object.itemList;
    if (collection104 != null) {
      jsonGenerator.writeFieldName("apps_info");
      jsonGenerator.writeStartArray();
      for (OpPushItem element105 : collection104) {
        if (element105 != null) {
          OPPUSHITEM__JSONOBJECTMAPPER.serialize(element105, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
