package com.bralerix.open.model.twitch;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes SearchResultTwitch. On parse, keys other than "streams" and "_total" are
 * ignored.
 */
public final class SearchResultTwitch$$JsonObjectMapper extends JsonMapper<SearchResultTwitch> {
    /**
     * Looked up once when this class loads and shared by every parse and serialize call.
     */
    private static final JsonMapper<TwitchStreams> COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER = LoganSquare.mapperFor(TwitchStreams.class);

    @Override
    public SearchResultTwitch parse(g jsonParser) throws IOException {
        SearchResultTwitch instance = new SearchResultTwitch();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        if (jsonParser.c() != j.START_OBJECT) {
            jsonParser.b();
            // Input that is not an object yields null rather than an empty instance, so callers
            // must check for null.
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
    public void parseField(SearchResultTwitch instance, String fieldName, g jsonParser) throws IOException {
        if ("streams".equals(fieldName)) {
            // An empty array gives an empty list. Any non-array value leaves streams null.
            if (jsonParser.c() == j.START_ARRAY) {
                ArrayList<TwitchStreams> collection1 = new ArrayList<TwitchStreams>();
                while (jsonParser.a() != j.END_ARRAY) {
                    // Elements that are not objects come back null and are still added to the
                    // list.
                    TwitchStreams item1 = COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(item1);
                }
                instance.streams = collection1;
            } else {
                instance.streams = null;
            }
        } else if ("_total".equals(fieldName)) {
            instance.total = jsonParser.m();
        }
    }

    @Override
    public void serialize(SearchResultTwitch object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c();
        }

        List<TwitchStreams> lstStreams = object.streams;
        // A null list leaves out the "streams" key. Null entries are skipped, so the written array
        // can be shorter than the list.
        if(lstStreams != null) {
            jsonGenerator.a("streams");
            jsonGenerator.a();
            for(TwitchStreams streams : lstStreams) {
                if(streams != null) {
                    COM_QISI_OPEN_MODEL_TWITCH_TWITCHSTREAMS__JSONOBJECTMAPPER.serialize(streams, jsonGenerator, true);
                }
            }
            jsonGenerator.b();
        }

        // Always written, so an absent "_total" comes back out as 0.
        jsonGenerator.a("_total", object.total);
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
    }
}
