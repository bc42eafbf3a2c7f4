/*
 * Converts between JSON and SearchResultTwitch objects. parse reads one JSON object token by token
 * and hands each field to parseField, which sends every element of the "streams" array to the
 * shared TwitchStreams mapper. serialize walks the same two fields in the other direction, writing
 * the list through that same mapper and the count under "_total". Both directions work on a
 * Jackson parser or generator that the caller owns and has positioned.
 */
package com.bralerix.open.model.twitch;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultTwitch$$JsonObjectMapper extends JsonMapper<SearchResultTwitch> {
    /**
     * Looked up once when the class loads, then reused for every array element in both parse and
     * serialize.
     */
    private static final JsonMapper<TwitchStreams> COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchStreams.class);

    @Override
    public SearchResultTwitch parse(JsonParser jsonParser) throws IOException {
        SearchResultTwitch instance = new SearchResultTwitch();
        // A fresh parser has no current token yet, so it is advanced once. A parser already
        // sitting on this object's start, as when called for a nested value, is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value, such as JSON null, yields null. skipChildren consumes it only if
        // it is an array.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // After parseField the parser rests on the value's last token. For an unknown field
            // holding an object or array this skips its contents, and for anything already
            // consumed it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(SearchResultTwitch instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("streams".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<TwitchStreams> collection1 = new ArrayList<TwitchStreams>();
                // Each element is parsed where it stands, and a non-object element such as null is
                // added as a null entry, so [{...}, null] gives a list of size 2.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    TwitchStreams item1 = COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(item1);
                }
                instance.streams = collection1;
            } else {
                // A JSON null or any other non-array value sets the list to null rather than
                // leaving an earlier one.
                instance.streams = null;
            }
        } else if ("_total".equals(fieldName)) {
            // Numbers and numeric strings become ints, and other values give 0. A missing field
            // also leaves 0, since the int default is never touched.
            instance.total = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(SearchResultTwitch object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        List<TwitchStreams> lstStreams = object.streams;
        if(lstStreams != null) {
            jsonGenerator.writeFieldName("streams");
            jsonGenerator.writeStartArray();
            for(TwitchStreams streams : lstStreams) {
                // Null entries are dropped, so the two-entry list parsed from [{...}, null] is
                // written back with one element.
                if(streams != null) {
                    COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER.serialize(streams, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }

        // Always written, so an object whose count was never set is output with "_total": 0.
        jsonGenerator.writeNumberField("_total", object.total);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
