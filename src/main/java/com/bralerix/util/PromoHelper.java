/*
 * Stores app-use time and push counters in preferences through PrefUtils, and rotates through six
 * promo variants. One stored index, from 0 to 5, picks the title, message and icon together, so
 * all three always match. getResIndex reads that index once and keeps it in a static cache.
 * advanceResIndex writes the next index and clears the cache, so the next read loads the new
 * value.
 */
package com.bralerix.util;

import android.content.Context;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.internal.EmojiCodepoints;

public class PromoHelper {

    /**
     * -1 means not loaded yet; advanceResIndex only writes 0 to 5, so it never stores -1. The
     * cache is static and shared by every Context, so a preference change made elsewhere is not
     * seen until advanceResIndex resets it.
     */
    private static int cachedResIndex = -1;

    private static void resetCachedIndex() {
        cachedResIndex = -1;
    }

    /**
     * Stores wall-clock milliseconds; getLastUsedTime returns 0 if this was never called.
     */
    public static void saveLastUsedTime(Context context) {
        PrefUtils.putLong(context,"app_last_used_time", System.currentTimeMillis());
    }

    public static long getLastUsedTime(Context context) {
        return PrefUtils.getLong(context,"app_last_used_time", 0L);
    }

    public static void setPushNoClickCount(Context context, int count) {
        PrefUtils.putInt(context,"sp_push_no_click_count", count);
    }

    public static int getPushNoClickCount(Context context) {
        return PrefUtils.getInt(context,"sp_push_no_click_count", 0);
    }

    public static void setPushCount(Context context, int count) {
        PrefUtils.putInt(context,"sp_push_count", count);
    }

    public static int getPushCount(Context context) {
        return PrefUtils.getInt(context,"sp_push_count", 0);
    }

    public static void advanceResIndex(Context context) {
        // The current index is read, from the cache if loaded, before the cache is cleared; from 5
        // this gives (5 + 1) % 6 = 0, so the rotation wraps back to the first variant.
        PrefUtils.putInt(context,"sp_last_res_index", (getResIndex(context) + 1) % 6);
        resetCachedIndex();
    }

    public static String getPromoMessage(Context context) {
        switch (getResIndex(context)) {
            case 0:
            // Grouping default with case 0 means any stored value outside 0 to 5 falls back to
            // variant 0, here and in the two methods below.
            default:
                return context.getString(R.string.n_, EmojiCodepoints.getEmojiString("1f388", -1));

            case 1:
                return context.getString(R.string.na);

            case 2:
                return context.getString(R.string.nb, EmojiCodepoints.getEmojiString("1f60a", -1));

            case 3:
                return context.getString(R.string.nc);

            case 4:
                // The same emoji fills two format arguments of this string.
                return context.getString(R.string.nd, EmojiCodepoints.getEmojiString("1f4a6", -1), EmojiCodepoints.getEmojiString("1f4a6", -1));

            case 5:
                return context.getString(R.string.ne);
        }
    }

    public static String getPromoTitle(Context context) {
        switch (getResIndex(context)) {
            case 0:
            default:
                return context.getString(R.string.n4, EmojiCodepoints.getEmojiString("2728", -1));

            case 1:
                return context.getString(R.string.n5);

            case 2:
                return context.getString(R.string.n6);

            case 3:
                return context.getString(R.string.n7);

            case 4:
                return context.getString(R.string.n8);

            case 5:
                return context.getString(R.string.n9);
        }
    }

    public static int getIconResId(Context context, int defaultIconResId) {
        switch (getResIndex(context)) {
            case 0:
            default:
                return R.drawable.wx;

            case 1:
                return R.drawable.wy;

            // Index 2 keeps the caller's icon.
            case 2:
                // The caller's default icon must be a valid drawable id, since it is returned
                // unchanged.
                return defaultIconResId;

            case 3:
                return R.drawable.wz;

            case 4:
                return R.drawable.x0;

            case 5:
                return R.drawable.x1;
        }
    }

    public static int getResIndex(Context context) {
        if (cachedResIndex != -1) {
            return cachedResIndex;
        } else {
            // The first read defaults to 0 when the key is absent, and that value is cached like
            // any other.
            cachedResIndex = PrefUtils.getInt(context, "sp_last_res_index", 0);

            return cachedResIndex;
        }
    }
}
