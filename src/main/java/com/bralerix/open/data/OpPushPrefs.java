/*
 * Stores the push-message state of the open platform in its own preferences file: read flags per
 * message id, a count of new messages with a cleared flag, the serialized message list and a
 * remembered top item per app. The list is stored as JSON through LoganSquare and read back by
 * getPushList, which keeps only items whose app appears in OpenPlatformUtils.getAppList().
 * initTopItems reads the same stored list to record each app's first item before resetting the new
 * count.
 */
package com.bralerix.open.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.IMEApplication;
import com.bralerix.open.model.OpPushItem;
import com.bralerix.open.model.ThirdPartyAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpPushPrefs extends PrefsBase {
    private static OpPushPrefs instance = null;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static OpPushPrefs getInstance() {
        if (instance == null) {
            instance = new OpPushPrefs();
        }
        return instance;
    }

    @Override
    protected SharedPreferences getPrefs() {
        return IMEApplication.getInstance().getSharedPreferences("op_push", Context.MODE_PRIVATE);
    }

    /**
     * Id 0 is never stored, and isRead reports false for it.
     */
    public void markRead(int id) {
        if (id != 0) {
            putBoolean("isread_" + id, true);
        }
    }

    public boolean isRead(int id) {
        if (id != 0) {
            return getBoolean("isread_" + id, false);
        }
        return false;
    }

    public void setNewCount(int count) {
        putInt("new_count", count);
        // A positive count also clears the cleared flag, so new messages show again after a clear;
        // a zero count leaves the flag as it is.
        if (count > 0) {
            setCleared(false);
        }
    }

    public int getNewCount() {
        return getInt("new_count", 0);
    }

    public void setCleared(boolean isCleared) {
        putBoolean("is_cleared", isCleared);
    }

    public boolean isCleared() {
        return getBoolean("is_cleared", false);
    }

    /**
     * A null list writes nothing, and a serialization failure keeps whatever list was stored
     * before.
     */
    public void saveList(List<OpPushItem> list) {
        if (list != null) {
            try {
                putString("list", LoganSquare.serialize(list, OpPushItem.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setTopPosition(String appId, int position) {
        putInt("top_" + appId, position);
    }

    public int getTopPosition(String appId) {
        return getInt("top_" + appId, 0);
    }

    /**
     * Returns null when no list is stored or parsing fails, and an empty list when no saved item
     * belongs to a current app.
     */
    public List<OpPushItem> getPushList() {
        List<OpPushItem> saved = null;
        String json = getString("list");
        if (json != null) {
            try {
                saved = LoganSquare.parseList(json, OpPushItem.class);

                List<ThirdPartyAppInfo> appInfos = OpenPlatformUtils.getAppList();
                HashSet<String> filterSet = new HashSet<>();
                for (ThirdPartyAppInfo info : appInfos) {
                    filterSet.add(info.getId());
                }

                List<OpPushItem> filtered = new ArrayList<>();
                for (OpPushItem item : saved) {
                    if (filterSet.contains(item.getAppId())) {
                        filtered.add(item);
                    }
                }
                return filtered;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Items are scanned in stored order, so for [A:5, B:7, A:3] the keys become top_A=5 and
     * top_B=7. The value saved is the item id, read back by getTopPosition with a default of 0.
     */
    public void initTopItems() {
        // remember the first saved item id of each app, then reset the new count
        String json = getString("list");
        if (json != null) {
            try {
                List<OpPushItem> saved = LoganSquare.parseList(json, OpPushItem.class);
                Set<String> seenAppIds = new HashSet<>();
                for (OpPushItem item : saved) {
                    String appId = item.getAppId();
                    if (!seenAppIds.contains(appId)) {
                        setTopPosition(appId, item.getId());
                        seenAppIds.add(appId);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when parsing fails, but not when no list is stored.
            setNewCount(0);
        }
    }
}
