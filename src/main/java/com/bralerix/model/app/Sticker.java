/*
 * Models a sticker entry that is read from JSON through LoganSquare and passed between Android
 * components as a Parcelable. Server keys and local state share one object: localPath and
 * hasDownload hold download status, and syncWithLocal copies them from another instance. equals
 * first compares channelType, then jumpTarget for channel type 5 or stickerKey otherwise. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them, including
 * the name inherited from BaseCategory.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.keyboard.sticker.BaseCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker model.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sticker extends BaseCategory implements Parcelable {

    public int id;
    @JsonField(name = "sticker_key")
    public String stickerKey;
    public String icon;
    public String author;
    public String size;
    @JsonField(name = "zip_package")
    public String zipPackage;
    @JsonField(name = "hd_image")
    public String hdImage;
    @JsonField(name = "channel_type")
    public int channelType;
    @JsonField(name = "is_valid")
    public boolean isValid;
    @JsonField(name = "is_recommend")
    public boolean isRecommend;
    @JsonField(name = "is_top")
    public boolean isTop;
    @JsonField(name = "is_push_new")
    public boolean isPushNew;
    public int priority;
    public String description;
    public String jumpTarget;

    /**
     * Null when the JSON leaves out "previews", but never null after unparcelling.
     */
    public List<String> previews;

    /**
     * Along with hasDownload, this is the only state syncWithLocal carries over from another
     * Sticker.
     */
    public String localPath;
    public boolean hasDownload;
    public boolean isShowRedPoint;

    public Sticker() {
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof Sticker) {
            Sticker target = (Sticker) object;
            // Stickers with different channel types are never equal, whatever their keys.
            if (channelType != target.channelType) {
                return false;
            } else {
                // channel type 5 entries are identified by their jump target instead of the sticker key
                if (channelType == 5) {
                    // Null and empty count as the same, so two channel 5 stickers whose
                    // jumpTargets are null and "" are equal.
                    if ((TextUtils.isEmpty(jumpTarget) && TextUtils.isEmpty(target.jumpTarget))
                            || (!TextUtils.isEmpty(jumpTarget) && jumpTarget.equals(target.jumpTarget))) {
                        return true;
                    }
                } else {
                    // Keys "abc" and "abc" match, while "abc" and null do not; two stickers that
                    // both lack a key are equal even if their ids differ.
                    if ((TextUtils.isEmpty(stickerKey) && TextUtils.isEmpty(target.stickerKey))
                            || (!TextUtils.isEmpty(stickerKey) && stickerKey.equals(target.stickerKey))) {
                        return true;
                    }
                }
            }
            // Reached when the key chosen by channel type differs between the two stickers.
            return false;
        } else {
            return false;
        }
    }

    public void syncWithLocal(Sticker sticker) {
        // Only these two fields change; every other field keeps its value, and the argument must
        // be non-null.
        localPath = sticker.localPath;
        hasDownload = sticker.hasDownload;
    }

    @Override
    public String toString() {
        return "Sticker{"
                + "id='" + id + '\''
                + ", stickerKey='" + stickerKey + '\''
                + ", name='" + name + '\''
                + ", icon='" + icon + '\''
                + ", author=" + author
                + ", size='" + size + '\''
                + ", zipPackage='" + zipPackage + '\''
                + ", hdImage='" + hdImage + '\''
                + ", channelType='" + channelType + '\''
                + ", isValid='" + isValid + '\''
                + ", isRecommend='" + isRecommend + '\''
                + ", isTop='" + isTop + '\''
                + ", isPushNew='" + isPushNew + '\''
                + ", priority='" + priority + '\''
                + ", description='" + description + '\''
                + ", jumpTarget='" + jumpTarget + '\''
                + ", previews='" + previews + '\''
                + ", localPath='" + localPath + '\''
                + ", hasDownload='" + hasDownload + '\''
                + ", isShowRedPoint='" + isShowRedPoint + '\''
                + '}';
    }

    /**
     * Reads in the same order as writeToParcel; adding or moving a field on only one side would
     * shift every later value.
     */
    protected Sticker(Parcel in) {
        id = in.readInt();
        stickerKey = in.readString();
        name = in.readString();
        icon = in.readString();
        author = in.readString();
        size = in.readString();
        zipPackage = in.readString();
        hdImage = in.readString();
        channelType = in.readInt();
        // Each boolean was written as a one-element array, and readBooleanArray expects an array
        // of that same length to fill.
        boolean[] isValidArray = new boolean[1];
        in.readBooleanArray(isValidArray);
        isValid = isValidArray[0];
        boolean[] isRecommendArray = new boolean[1];
        in.readBooleanArray(isRecommendArray);
        isRecommend = isRecommendArray[0];
        boolean[] isTopArray = new boolean[1];
        in.readBooleanArray(isTopArray);
        isTop = isTopArray[0];
        boolean[] isPushNewArray = new boolean[1];
        in.readBooleanArray(isPushNewArray);
        isPushNew = isPushNewArray[0];
        priority = in.readInt();
        description = in.readString();
        jumpTarget = in.readString();
        // Allocated here because readStringList fills an existing list, so previews is non-null
        // even when a null list was written.
        previews = new ArrayList<>();
        in.readStringList(previews);
        localPath = in.readString();
        boolean[] hasDownloadArray = new boolean[1];
        in.readBooleanArray(hasDownloadArray);
        hasDownload = hasDownloadArray[0];
        boolean[] isShowRedPointArray = new boolean[1];
        in.readBooleanArray(isShowRedPointArray);
        isShowRedPoint = isShowRedPointArray[0];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(stickerKey);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(author);
        dest.writeString(size);
        dest.writeString(zipPackage);
        dest.writeString(hdImage);
        dest.writeInt(channelType);
        // Booleans go out as single-element arrays to match the reads in the parcel constructor.
        dest.writeBooleanArray(new boolean[] {isValid});
        dest.writeBooleanArray(new boolean[] {isRecommend});
        dest.writeBooleanArray(new boolean[] {isTop});
        dest.writeBooleanArray(new boolean[] {isPushNew});
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeString(jumpTarget);
        dest.writeStringList(previews);
        dest.writeString(localPath);
        dest.writeBooleanArray(new boolean[] {hasDownload});
        dest.writeBooleanArray(new boolean[] {isShowRedPoint});
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            // Delegates to the parcel constructor, which relies on the exact field order of
            // writeToParcel.
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
