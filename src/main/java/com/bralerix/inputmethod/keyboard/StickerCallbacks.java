/*
 * Holds the callback interfaces of the sticker screens: loaded group lists, success or failure of
 * a group fetch, group selection, loading state changes, and tracking events carrying a view,
 * group, action and target.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2;

import java.util.List;

public class StickerCallbacks {

    public interface GroupsListListener {
        void onGroupsLoaded(List<Sticker2.StickerGroup> groups);
    }

    public interface TrackListener {
        void onTrack(View view, Sticker2.StickerGroup group, String action, String target);
    }

    public interface GroupsCallback {
        void onSuccess(List<Sticker2.StickerGroup> groups);
        void onFailed();
    }

    public interface GroupListener{
        void onGroupSelected(Sticker2.StickerGroup group);
    }

    public interface LoadingListener{
        void onLoadingChanged(boolean isLoading);
    }
}
