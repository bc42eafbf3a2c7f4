package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A dictionary installed on the device, as kept in the local dictionary list.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class DictLocalInfo {
    @JsonField(name = "engine_type") public int engineType;
    public String locale;
    @JsonField(name = "using_locale") public String usingLocale;
    public int version;
    @JsonField(name = "dict_type") public int dictType;
    @JsonField(name = "is_ab_test_dict") public int isABTestDict;
    @JsonField(name = "file_name") public String fileName;
    public long size;

    public DictLocalInfo() {
    }

/**
 * Names one dictionary by engine, locale key and dictionary type, with nothing else known yet.
 */
public DictLocalInfo(int engineType, String usingLocale, int dictType) {
    this.engineType = engineType;
    this.usingLocale = usingLocale;
    this.dictType = dictType;
}

/**
 * An installed dictionary: locale is the one that was asked for, usingLocale the one the file
 * serves.
 */
public DictLocalInfo(int engineType, String locale, String usingLocale, int version, int dictType,
        int isABTestDict, String fileName, long size) {
    this.engineType = engineType;
    this.locale = locale;
    this.usingLocale = usingLocale;
    this.version = version;
    this.dictType = dictType;
    this.isABTestDict = isABTestDict;
    this.fileName = fileName;
    this.size = size;
}
}
