/*
 * Holds four integer settings for the emoji filter, filled from JSON by their snake_case keys,
 * with value equality over all four.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Votes of the emoji filter: how much a picked or skipped emoji counts.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiRecommendFilterConfig {
    @JsonField(name = "max_sentence") public int maxSentence;
    @JsonField(name = "emoji_positive_number") public int emojiPositiveNumber;
    @JsonField(name = "emoji_max_positive_number") public int emojiMaxPositiveNumber;
    @JsonField(name = "emoji_negative_number") public int emojiNegativeNumber;

    public EmojiRecommendFilterConfig() {
    }

@Override
public boolean equals(Object o) {
    // instanceof also rejects null, so equals(null) is false without a separate check.
    if (!(o instanceof EmojiRecommendFilterConfig)) {
        return false;
    }
    EmojiRecommendFilterConfig other = (EmojiRecommendFilterConfig) o;
    return maxSentence == other.maxSentence && emojiPositiveNumber == other.emojiPositiveNumber
            && emojiMaxPositiveNumber == other.emojiMaxPositiveNumber
            && emojiNegativeNumber == other.emojiNegativeNumber;
}

@Override
public int hashCode() {
    // Folds the four fields with the factor 31 in declaration order; for maxSentence 1,
    // emojiPositiveNumber 2, emojiMaxPositiveNumber 3 and emojiNegativeNumber 4 it gives
    // ((1*31+2)*31+3)*31+4 = 31810.
    return ((maxSentence * 31 + emojiPositiveNumber) * 31 + emojiMaxPositiveNumber) * 31 + emojiNegativeNumber;
}
}
