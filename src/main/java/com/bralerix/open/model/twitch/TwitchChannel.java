/*
 * Plain holder for one channel's game, status and url strings. Each stays null when its JSON key
 * is absent or null.
 */
package com.bralerix.open.model.twitch;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TwitchChannel {
    @JsonField(name = "game")
    public String game;
    @JsonField(name = "status")
    public String status;

    @JsonField(name = "url")
    public String url;
}
