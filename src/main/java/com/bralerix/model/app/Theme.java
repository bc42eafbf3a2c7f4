/*
 * Carries one store theme and its designer, filled from JSON by LoganSquare and passed between
 * Android components as a Parcelable.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A keyboard theme of the store, with its designer.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Theme implements Parcelable {
    public String key;
    public String name;
    public String preview;
    @JsonField(name = "pkg_name") public String pkgName;
    @JsonField(name = "download_url") public String downloadUrl;
    public Designer author;

    public Theme() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Theme(Parcel in) {
        key = in.readString();
        name = in.readString();
        preview = in.readString();
        pkgName = in.readString();
        downloadUrl = in.readString();
        // Passing Designer's class loader lets the Parcel find and rebuild the nested object; a
        // null author reads back as null.
        author = in.readParcelable(Designer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor, since the parcel stores values by position
        // only. author goes last because it is read last there.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(preview);
        dest.writeString(pkgName);
        dest.writeString(downloadUrl);
        dest.writeParcelable(author, flags);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
