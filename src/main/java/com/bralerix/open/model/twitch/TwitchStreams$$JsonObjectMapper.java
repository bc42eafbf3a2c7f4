package com.bralerix.open.model.twitch;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

/**
 * Hands the nested "channel" and "preview" objects to their own mappers.
 */
public final class TwitchStreams$$JsonObjectMapper extends JsonMapper<TwitchStreams> {
    /**
     * Both nested mappers are fetched once at class load and reused.
     */
    private static final JsonMapper<TwitchChannel> COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchChannel.class);
    private static final JsonMapper<TwitchPreview> COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchPreview.class);

    @Override
    public TwitchStreams parse(g jsonParser) throws IOException {
        TwitchStreams instance = new TwitchStreams();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        if (jsonParser.c() != j.START_OBJECT) {
            jsonParser.b();
            // Non-object input yields null, not an empty TwitchStreams.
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
    public void parseField(TwitchStreams instance, String fieldName, g jsonParser) throws IOException {
        if ("channel".equals(fieldName)) {
            // A non-object value here leaves channel null, because the nested mapper returns null
            // for it.
            instance.channel = COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("preview".equals(fieldName)) {
            instance.preview = COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(TwitchStreams object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c();
        }
        // Nested objects are written with their own braces. A null one drops the key entirely.
        if (object.channel != null) {
            jsonGenerator.a("channel");
            COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER.serialize(object.channel, jsonGenerator, true);
        }
        if (object.preview != null) {
            jsonGenerator.a("preview");
            COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER.serialize(object.preview, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
    }
}
