/*
 * Holds one key sound pack as public fields that LoganSquare fills from JSON and that Android can
 * pass through a Parcel. Equality and hashing both use pkgName alone, so List.contains and indexOf
 * match packs by package name.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A key sound pack.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sound implements Parcelable {
    /**
     * Because of the NONPRIVATE_FIELDS policy, fields without a JsonField annotation are matched
     * under their own Java names. The two annotated fields map the snake_case keys detail_icon and
     * pkg_name.
     */
    public String key;
    public String name;
    public String icon;
    @JsonField(name = "detail_icon") public String detailIcon;
    public String url;
    @JsonField(name = "pkg_name") public String pkgName;
    public int type;

    public Sound() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Sound(Parcel in) {
        key = in.readString();
        name = in.readString();
        icon = in.readString();
        detailIcon = in.readString();
        url = in.readString();
        pkgName = in.readString();
        type = in.readInt();
    }

/**
 * Two sounds are the same pack when they have the same non-empty package name.
 */
@Override
public boolean equals(Object obj) {
    if (obj instanceof Sound) {
        Sound other = (Sound) obj;
        return !TextUtils.isEmpty(pkgName) && pkgName.equals(other.pkgName);
    }
    return false;
}

@Override
public int hashCode() {
    // Hashing only pkgName keeps equal packs in the same bucket, since equals compares nothing
    // else. A null name hashes to 0.
    return pkgName == null ? 0 : pkgName.hashCode();
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly, because parcel data carries no
        // field names. A field added here needs the same position there, or every later value
        // shifts.
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(detailIcon);
        dest.writeString(url);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<Sound> CREATOR = new Parcelable.Creator<Sound>() {
        @Override
        public Sound createFromParcel(Parcel in) {
            return new Sound(in);
        }

        @Override
        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };
}
