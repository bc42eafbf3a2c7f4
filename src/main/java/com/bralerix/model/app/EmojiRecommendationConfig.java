/*
 * Holds the limits for local emoji learning read from JSON, with equality over all six fields and
 * a hash built from four of them.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Limits of the local emoji learning: how many sentences are kept and how alike two must be.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiRecommendationConfig {
    @JsonField(name = "max_sentence_length") public int maxSentenceLength;
    @JsonField(name = "max_sentence") public int maxSentence;
    @JsonField(name = "distance_similarity_rate") public double distanceSimilarityRate;
    @JsonField(name = "create_index_time") public long createIndexTime;
    @JsonField(name = "max_sentence_save") public int maxSentenceSave;
    @JsonField(name = "emoji_count_threshold") public int emojiCountThreshold;

    public EmojiRecommendationConfig() {
    }

@Override
public boolean equals(Object o) {
    if (!(o instanceof EmojiRecommendationConfig)) {
        return false;
    }
    EmojiRecommendationConfig other = (EmojiRecommendationConfig) o;
    // Double.compare treats two NaN rates as equal and 0.0 and -0.0 as different, unlike ==.
    return maxSentenceLength == other.maxSentenceLength && maxSentence == other.maxSentence
            && Double.compare(distanceSimilarityRate, other.distanceSimilarityRate) == 0
            && createIndexTime == other.createIndexTime && maxSentenceSave == other.maxSentenceSave
            && emojiCountThreshold == other.emojiCountThreshold;
}

@Override
public int hashCode() {
    // distanceSimilarityRate and emojiCountThreshold do not feed the hash, and equal objects still
    // get equal hashes. Adding createIndexTime makes the sum a long, which the cast cuts to its
    // low 32 bits before the last step; for length 2, maxSentence 3, time 5 and save 7 it gives
    // ((2*31+3)*31+5)*31+7 = 62627.
    return (int) ((maxSentenceLength * 31 + maxSentence) * 31 + createIndexTime) * 31 + maxSentenceSave;
}
}
