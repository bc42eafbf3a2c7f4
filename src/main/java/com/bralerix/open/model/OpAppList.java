/*
 * Holds an app list reply; under NONPRIVATE_FIELDS, LoganSquare maps both public fields, appList
 * under the "apps" key and timeused under its own name.
 */
package com.bralerix.open.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class OpAppList {

    public String timeused;

    @JsonField(name = "apps")
    public List<ThirdPartyAppInfo> appList;

    @Override
    public String toString() {
        return "ThirdPartyApp{" +
                "timeUsed=" + timeused +
                ", apps='" + appList + '\'' +
                '}';
    }
}
