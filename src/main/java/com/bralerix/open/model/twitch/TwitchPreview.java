/*
 * Holds the three preview strings of a stream under the JSON keys large, medium and small.
 */
package com.bralerix.open.model.twitch;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TwitchPreview {
    @JsonField(name ="large")
    public String large;
    @JsonField(name ="medium")
    public String medium;
    @JsonField(name ="small")
    public String small;

    @Override
    public String toString() {
        // Only the large string is printed.
        return "large = " + large;
    }
}
