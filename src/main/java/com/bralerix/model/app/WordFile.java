package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A hot-word file of one locale. outDate is the expiry time in milliseconds.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class WordFile {
    public int id;
    public String locale;
    @JsonField(name = "file_url") public String fileUrl;
    @JsonField(name = "out_date") public long outDate;

    public WordFile() {
    }
}
