package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to a dictionary update check. needDown is 1 when a newer file is there.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictDownloadData {
    @JsonField(name = "need_down") public int needDown;
    @JsonField(name = "to_down_locale") public String toDownLocale;
    @JsonField(name = "dict_info") public DictDownloadInfo dictInfo;

    public DictDownloadData() {
    }
}
