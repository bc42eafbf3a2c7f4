package com.bralerix.model.app;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One entry of a feed card: a theme, emoji style, sound, sticker, category or web link.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Item implements Parcelable {
    public String key;
    public String name;
    public String image;
    public String url;
    @JsonField(name = "download_url") public String downloadUrl;
    @JsonField(name = "pkg_name") public String pkgName;

    public Item() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Item(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
    }

/**
 * The address the item opens: an "app://" link inside the app or a web address. Null without a url.
 */
public Uri uri() {
    return TextUtils.isEmpty(url) ? null : Uri.parse(url);
}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
