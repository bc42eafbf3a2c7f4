/*
 * Holds one stream entry as a nested channel and preview, either of which stays null when its JSON
 * value is missing or not an object.
 */
package com.bralerix.open.model.twitch;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TwitchStreams {
    @JsonField(name = "channel")
    public TwitchChannel channel;
    @JsonField(name = "preview")
    public TwitchPreview preview;

    @Override
    public String toString() {
        return "channel = " + channel + " preview = " + preview;
    }
}
