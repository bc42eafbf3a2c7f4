/*
 * Holds a designer's key, name and icon as public fields for the JSON mapper and carries them
 * through an Android Parcel, which is how a sticker group parcels its author.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The maker of themes and sticker groups.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Designer implements Parcelable {
    public String key;
    public String name;
    public String icon;

    public Designer() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Designer(Parcel in) {
        // Each string may be null; readString returns null where writeString wrote null, so absent
        // fields survive a parcel round trip.
        key = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
    }

    public static final Parcelable.Creator<Designer> CREATOR = new Parcelable.Creator<Designer>() {
        @Override
        public Designer createFromParcel(Parcel in) {
            return new Designer(in);
        }

        @Override
        public Designer[] newArray(int size) {
            return new Designer[size];
        }
    };
}
