/*
 * Holds the sticker data model: a sticker with tags and two image slots, an image with its address
 * and pixel size, a group with its designer and stickers, and a list of groups. The JSON mappers
 * read and write the public fields directly. The Parcelable implementations copy the same fields
 * through an Android Parcel. A Parcel carries no field names, so each parcel constructor must read
 * in exactly the order its writeToParcel writes.
 */
package com.bralerix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Designer;

import java.util.List;

/**
 * A sticker of a sticker group: its image, an optional mp4 rendition and the tags that
 * suggest it while typing.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sticker2 implements Parcelable {
    public String key;
    public String name;
    public int type;
    /**
     * tags may be null; writeStringList and createStringArrayList carry a null list through the
     * parcel as null.
     */
    public List<String> tags;
    public Sticker2.Image image;
    /**
     * A second image slot of the same type as image; either slot may be null and is parcelled as
     * such.
     */
    public Sticker2.Image mp4;

    public Sticker2() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Sticker2(Parcel in) {
        key = in.readString();
        name = in.readString();
        type = in.readInt();
        tags = in.createStringArrayList();
        // The Image class loader is passed so the parcel can find Image's CREATOR when it rebuilds
        // the nested object.
        image = in.readParcelable(Sticker2.Image.class.getClassLoader());
        mp4 = in.readParcelable(Sticker2.Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeStringList(tags);
        // writeParcelable stores the class name ahead of the fields, which is why the constructor
        // passes a class loader; a null image round-trips as null.
        dest.writeParcelable(image, flags);
        dest.writeParcelable(mp4, flags);
    }

    public static final Parcelable.Creator<Sticker2> CREATOR = new Parcelable.Creator<Sticker2>() {
        @Override
        public Sticker2 createFromParcel(Parcel in) {
            return new Sticker2(in);
        }

        @Override
        public Sticker2[] newArray(int size) {
            return new Sticker2[size];
        }
    };

    /**
     * An image or video address with its size in pixels.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Image implements Parcelable {
        public String url;
        public int width;
        public int height;

        public Image() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Image(Parcel in) {
            // Swapping the two int reads here would silently exchange width and height, since the
            // parcel holds no names.
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * A group of stickers as the server sends it and as it is stored on the device.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class StickerGroup implements Parcelable {
        public String key;
        public String name;
        public String description;
        public String icon;
        /**
         * The JSON key is icon_big while the field is iconBig, so the name is given explicitly.
         */
        @JsonField(name = "icon_big") public String iconBig;
        public Designer author;
        public List<Sticker2> stickers;

        public StickerGroup() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected StickerGroup(Parcel in) {
            key = in.readString();
            name = in.readString();
            description = in.readString();
            icon = in.readString();
            iconBig = in.readString();
            author = in.readParcelable(Designer.class.getClassLoader());
            // The list is rebuilt through Sticker2.CREATOR, matching writeTypedList below, which
            // writes elements without their class names.
            stickers = in.createTypedArrayList(Sticker2.CREATOR);
        }

    /**
     * The big icon, or the small one when the group has no big icon.
     */
    public String getIconBig() {
        // TextUtils.isEmpty treats null and "" alike, so iconBig "" with icon "a.png" returns
        // "a.png"; when both are empty the result is icon, which may be null.
        return TextUtils.isEmpty(iconBig) ? icon : iconBig;
    }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(icon);
            dest.writeString(iconBig);
            dest.writeParcelable(author, flags);
            dest.writeTypedList(stickers);
        }

        public static final Parcelable.Creator<StickerGroup> CREATOR = new Parcelable.Creator<StickerGroup>() {
            @Override
            public StickerGroup createFromParcel(Parcel in) {
                return new StickerGroup(in);
            }

            @Override
            public StickerGroup[] newArray(int size) {
                return new StickerGroup[size];
            }
        };
    }

    /**
     * A list of sticker groups.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Stickers {
        /**
         * Stickers is not Parcelable; it is only read and written as JSON.
         */
        public List<Sticker2.StickerGroup> stickers;

        public Stickers() {
        }
    }
}
