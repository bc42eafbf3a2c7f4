package com.bralerix.open.model.ifunny;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class IFunnyItem$$JsonObjectMapper extends JsonMapper<IFunnyItem> {
  /**
   * Resolved once at class load and shared by every parse and serialize call.
   */
  private static final JsonMapper<IFunnyExtended> COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER = LoganSquare.mapperFor(IFunnyExtended.class);

  @Override
  public IFunnyItem parse(g jsonParser) throws IOException {
    IFunnyItem instance = new IFunnyItem();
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

  @Override
  public void parseField(IFunnyItem instance, String fieldName, g jsonParser) throws IOException {
    // Keys outside these four are ignored.
    if ("extended".equals(fieldName)) {
      // The nested object is delegated to its own mapper. A value that is not an object leaves
      // extended null.
      instance.extended = COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("link".equals(fieldName)) {
      instance.link = jsonParser.a((String) null);
    } else if ("thumb_url".equals(fieldName)) {
      instance.thumbUrl = jsonParser.a((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(IFunnyItem object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null extended drops the key. A present one is always written as a full nested object, even
    // when its title is null.
    if (object.extended != null) {
      jsonGenerator.a("extended");
      COM_QISI_OPEN_MODEL_IFUNNY_IFUNNYEXTENDED__JSONOBJECTMAPPER.serialize(object.extended, jsonGenerator, true);
    }
    if (object.link != null) {
      jsonGenerator.a("link", object.link);
    }
    if (object.thumbUrl != null) {
      jsonGenerator.a("thumb_url", object.thumbUrl);
    }
    if (object.title != null) {
      jsonGenerator.a("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
