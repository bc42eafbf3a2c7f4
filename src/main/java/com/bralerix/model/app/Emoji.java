/*
 * Emoji catalogue entry whose public fields are filled by the LoganSquare mapper and which travels
 * between Android components as a Parcelable. Identity rests on the package name alone: equals and
 * hashCode ignore every other field. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Emoji implements Parcelable {
    public int id;
    public String key;
    public String name;
    public String description;
    public int priority;
    public String icon;
    public String url;
    @JsonField(name = "pkg_name") public String pkgName;
    public int type;

    @JsonField(name = "detail_icon") public String detailIcon;
    public String preview;

    public Emoji() {
        // Default constructor required for JSON Parser
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; a mismatch would shift every later
     * field into the wrong slot.
     */
    protected Emoji(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        priority = in.readInt();
        icon = in.readString();
        url = in.readString();
        pkgName = in.readString();
        type = in.readInt();
        detailIcon = in.readString();
        preview = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 says the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Emoji) {
            Emoji other = (Emoji) obj;
            // An Emoji with a null or empty pkgName equals only itself. For example, two distinct
            // instances that both have pkgName "" are unequal.
            return !TextUtils.isEmpty(pkgName) && pkgName.equals(other.pkgName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null pkgName hashes to 0. This agrees with equals, because equal instances always
        // share the same non-empty pkgName.
        return pkgName == null ? 0 : pkgName.hashCode();
    }

    @Override
    public String toString() {
        return "Emoji{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", priority=" + priority +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type=" + type +
                ", detailIcon='" + detailIcon + '\'' +
                ", preview='" + preview + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(pkgName);
        dest.writeInt(type);
        dest.writeString(detailIcon);
        dest.writeString(preview);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Emoji objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<Emoji> CREATOR = new Parcelable.Creator<Emoji>() {
        @Override
        public Emoji createFromParcel(Parcel in) {
            return new Emoji(in);
        }

        @Override
        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
}
