/*
 * Maps a stream entry to and from JSON by nesting two other mappers: the "channel" value goes
 * through the TwitchChannel mapper and the "preview" value through the TwitchPreview mapper, in
 * both parse and serialize. The search-result mapper calls parse for each array element, so parse
 * must leave the parser on this object's END_OBJECT token for the array loop to move on correctly.
 */
package com.bralerix.open.model.twitch;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class TwitchStreams$$JsonObjectMapper extends JsonMapper<TwitchStreams> {
    /**
     * Both nested mappers are fetched once when the class loads and shared by all calls.
     */
    private static final JsonMapper<TwitchChannel> COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchChannel.class);
    private static final JsonMapper<TwitchPreview> COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchPreview.class);

    @Override
    public TwitchStreams parse(JsonParser jsonParser) throws IOException {
        TwitchStreams instance = new TwitchStreams();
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
            // The nested mappers end on their own END_OBJECT, where this call does nothing. It
            // matters only for unknown fields with object or array values.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(TwitchStreams instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("channel".equals(fieldName)) {
            // The parser already sits on the value token, so the nested parse does not advance
            // first. A JSON null here gives a null channel.
            instance.channel = COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER.parse(jsonParser);
        } else if ("preview".equals(fieldName)) {
            instance.preview = COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(TwitchStreams object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.channel != null) {
            jsonGenerator.writeFieldName("channel");
            // The field name is written first. The nested mapper, told to write its own braces,
            // then supplies the value object.
            COM_QISI_OPEN_MODEL_TWITCH_TWITCHCHANNEL__JSONOBJECTMAPPER.serialize(object.channel, jsonGenerator, true);
        }
        if (object.preview != null) {
            jsonGenerator.writeFieldName("preview");
            COM_QISI_OPEN_MODEL_TWITCH_TWITCHPREVIEW__JSONOBJECTMAPPER.serialize(object.preview, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
