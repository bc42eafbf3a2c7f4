/*
 * Holds one Twitch search response, the reported total and the list of streams, each bound to the
 * JSON key named in its annotation rather than to its Java name.
 */
package com.bralerix.open.model.twitch;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SearchResultTwitch {

    @JsonField(name = "_total")
    public int total;
    @JsonField(name = "streams")
    public List<TwitchStreams> streams;

    @Override
    public String toString() {
        return "total = " + total + " streams = " + streams;
    }
}
