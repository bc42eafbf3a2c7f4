package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The payload of a response that carries no data.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Empty {

    public Empty() {
    }
}
