package com.bralerix.open.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.List;

public final class OpAppList$$JsonObjectMapper extends JsonMapper<OpAppList> {
  private static final JsonMapper<ThirdPartyAppInfo> THIRDPARTYAPPINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ThirdPartyAppInfo.class);

  /**
   * Returns null, not an empty instance, when the current value is not START_OBJECT. Keys that
   * parseField does not handle are skipped.
   */
  public OpAppList parse(g jsonParser) throws IOException {
    OpAppList instance = new OpAppList();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  /**
   * A non-array "apps" value sets appList to null, so callers must handle null as well as an empty
   * list.
   */
  public void parseField(OpAppList instance, String fieldName, g jsonParser) throws IOException {
    if ("apps".equals(fieldName)) {
      if (jsonParser.c() == j.START_ARRAY) {
        java.util.List<ThirdPartyAppInfo> collection70 = new java.util.ArrayList<ThirdPartyAppInfo>();
        while (jsonParser.a() != j.END_ARRAY) {
          ThirdPartyAppInfo item71;

          item71 = THIRDPARTYAPPINFO__JSONOBJECTMAPPER.parse(jsonParser);

          // Elements are added as returned, so a null from the item mapper stays in the list.
          collection70.add(item71);
        }
        instance.appList = collection70;
      } else {
        instance.appList = null;
      }
    } else if ("timeused".equals(fieldName)) {
      instance.timeused = jsonParser.a((String) null);
    }
  }

  public void serialize(OpAppList object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    List<ThirdPartyAppInfo> collection70 = object.appList;
    // A null list omits the "apps" key entirely. Null elements are dropped on write, so the
    // written array can be shorter than the list.
    if (collection70 != null) {
      jsonGenerator.a("apps");
      jsonGenerator.a();
      for (ThirdPartyAppInfo element71 : collection70) {
        if (element71 != null) {
          THIRDPARTYAPPINFO__JSONOBJECTMAPPER.serialize(element71, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }

    if (object.timeused != null) {
      jsonGenerator.a("timeused", object.timeused);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
