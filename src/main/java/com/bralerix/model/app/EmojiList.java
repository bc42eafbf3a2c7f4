/*
 * Holds the emoji styles read from the "emoji_list" key; a non-array value sets the list to null,
 * and a missing key leaves it null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The online emoji styles.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiList {
    @JsonField(name = "emoji_list") public List<Emoji> emojiList;

    public EmojiList() {
    }
}
