package com.bralerix.model.keyboard.search;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;

/**
 * Search rules: each rule names a channel and the headers and user agent its requests carry,
 * with the text and picture parts it applies to.
 */
public class RuleList {

    /** One search rule. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Rule {
        public String channel;
        public HashMap<String, String> headers;
        public RulePic pic;
        public RuleText text;
        public String ua;
        public int version;
    }

    /** The text part of a rule. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class RuleText {
    }

    /** The picture part of a rule. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class RulePic {
    }
}
