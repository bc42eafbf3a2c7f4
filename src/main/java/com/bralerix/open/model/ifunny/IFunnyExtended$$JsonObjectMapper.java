package com.bralerix.open.model.ifunny;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class IFunnyExtended$$JsonObjectMapper extends JsonMapper<IFunnyExtended> {
  @Override
  public IFunnyExtended parse(g jsonParser) throws IOException {
    IFunnyExtended instance = new IFunnyExtended();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Non-object values yield null, so an extended value of null or a string leaves the item's
    // extended field null.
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
  public void parseField(IFunnyExtended instance, String fieldName, g jsonParser) throws IOException {
    // Keys other than title are ignored.
    if ("title".equals(fieldName)) {
      instance.title = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(IFunnyExtended object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null title is omitted rather than written as null.
    if (object.title != null) {
      jsonGenerator.a("title", object.title);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
