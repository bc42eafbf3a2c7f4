/*
 * Wraps the sound-pack array of a JSON response; its mapper turns a missing or non-array
 * sound_list into a null list.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The online sound packs.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SoundList {
    @JsonField(name = "sound_list") public List<Sound> soundList;

    public SoundList() {
    }
}
