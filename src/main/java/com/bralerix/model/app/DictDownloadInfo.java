package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A dictionary file on the server: where it is, its size and the MD5 of the unpacked file.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictDownloadInfo {
    public String locale;
    @JsonField(name = "engine_type") public int engineType;
    @JsonField(name = "dict_type") public int dictType;
    public int version;
    @JsonField(name = "is_ab_test_dict") public int isABTestDict;
    @JsonField(name = "download_url") public String downloadUrl;
    public long size;
    @JsonField(name = "check_value") public String checkValue;

    public DictDownloadInfo() {
    }
}
