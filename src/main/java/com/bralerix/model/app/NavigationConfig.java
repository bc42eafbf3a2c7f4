package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Limits of browser navigation suggestions: the size of the visited-domain queue and the
 * weights of local use.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class NavigationConfig {
    @JsonField(name = "max_size") public int maxSize;
    @JsonField(name = "local_weight_base_offset") public int localWeightBaseOffset;
    @JsonField(name = "weight_radio") public int weightRadio;

    public NavigationConfig() {
    }

/**
 * A config is usable with a positive queue size and a non-negative usage weight.
 */
public boolean isValidConfig() {
    return maxSize > 0 && weightRadio >= 0;
}

@Override
public boolean equals(Object o) {
    if (!(o instanceof NavigationConfig)) {
        return false;
    }
    NavigationConfig other = (NavigationConfig) o;
    return maxSize == other.maxSize && localWeightBaseOffset == other.localWeightBaseOffset
            && weightRadio == other.weightRadio;
}

@Override
public int hashCode() {
    return (maxSize * 31 + localWeightBaseOffset) * 31 + weightRadio;
}
}
