package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The envelope of every API answer: an error code (0 when all went well), its message, and the
 * payload.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ResultData<T> {
    public int errorCode;
    public String errorMsg;
    public T data;

    public ResultData() {
    }
}
