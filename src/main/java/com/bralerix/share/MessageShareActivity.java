/*
 * Shares GIF and sticker files to the messenger app through two entry paths chosen by the intent
 * action. ACTION_SHARE, built by start(), shares the given file at once and finishes. ACTION_PICK,
 * sent by the messenger app, reads the metadata attached to an earlier share and shows a GIF or
 * sticker OnlineView panel, and the picked item goes back through sendImage. shareSource (1 for
 * GIF, 2 for sticker) is set on both paths and picks the stats category, while fromMessenger
 * decides whether shareImage replies to a pick or starts a new share. The activity finishes in
 * onPause, so each launch handles a single share or pick.
 */
package com.bralerix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.bluelinelabs.logansquare.LoganSquare;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.kikatech.ime.indian.R;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.share.models.MSMeta;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LogUtils;

import java.io.File;

/**
 * Shares GIF and sticker images to Facebook Messenger and handles picks launched from Messenger.
 */

public class MessageShareActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    // extra key for shared image path.
    private static final String EXTRA_SHARE_IMG_PATH = "shared_img_path";
    // extra key for source type
    public static final String EXTRA_SHARE_TYPE = "shared_source";
    // Intent action to share an image
    private static final String ACTION_SHARE = "action_share";

    private FrameLayout container;
    private OnlineView onlineView;
    /**
     * True only for ACTION_PICK launches, cleared in onDestroy; it is read by isMessengerLaunch
     * and by handleShare.
     */
    public boolean fromMessenger;

    /**
     * 1 means GIF and 2 means sticker; any other value, including the default 0, makes the stats
     * methods log nothing.
     */
    private int shareSource;
    private MessengerThreadParams mThreadParams;
    /**
     * When set, the next tab selection clears it and reselects the tab instead of moving the
     * panel.
     */
    private boolean suppressTabCallback;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a context that is not an activity.
     */
    public static void start(Context context, String imgPath, int sourceType) {
        Intent startIntent = new Intent();
        startIntent.setClass(context, MessageShareActivity.class);
        startIntent.setAction(ACTION_SHARE);
        startIntent.putExtra(EXTRA_SHARE_IMG_PATH, imgPath);
        startIntent.putExtra(EXTRA_SHARE_TYPE, sourceType);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }

    /**
     * Always takes the picking path, so the image is returned to the messenger thread that
     * launched this activity.
     */
    public static void sendImage(MessageShareActivity activity, String imgPath, int itemType) {
        shareImage(activity, imgPath, itemType, true);
    }

    /**
     * Returns silently for an empty path or a missing file; from API 24 a FileProvider Uri is
     * used, and earlier a file Uri.
     */
    private static void shareImage(MessageShareActivity activity, String imgPath, int itemType, boolean isPicking) {
        try {
            DownloadLog.log("activity: " + activity + ", imgPath: " + imgPath + ", source: " + itemType + ", isPicking: " + isPicking);
            if(TextUtils.isEmpty(imgPath)) {
                return;
            }
            File imgFile = new File(imgPath);
            if (!imgFile.exists()) {
                return;
            }
            Uri mediaUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = "com.kikatech.ime.indian.provider.files";
                mediaUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, imgFile);
            } else {
                mediaUri = Uri.fromFile(imgFile);
            }
            MSMeta meta = new MSMeta();
            ShareToMessengerParams content = null;
            // The metadata records "gif" or "sticker"; onCreate reads that same field back when
            // the messenger app relaunches with a pick, and uses it to choose the panel. A sticker
            // is sent as PNG only when its path ends in "png", otherwise as GIF.
            if (itemType == 1) {
                meta.setImage("gif");
                String metadata = LoganSquare.serialize(meta);
                content = ShareToMessengerParams.newBuilder(mediaUri, "image/gif")
                        .setMetaData(metadata)
                        .build();
            } else if (itemType == 2){
                meta.setImage("sticker");
                String metadata = LoganSquare.serialize(meta);
                content = ShareToMessengerParams.newBuilder(mediaUri, imgPath.endsWith("png")? "image/png" : "image/gif")
                        .setMetaData(metadata)
                        .build();
            }
            // A pick hands the content back as the activity result; a fresh share launches the
            // messenger app with request code 1 and closes this activity.
            if(isPicking) {
                MessengerUtils.finishShareToMessenger(activity, content);
            } else {
                MessengerUtils.shareToMessenger(activity, 1, content);
                activity.finish();
            }
        } catch (Exception e) {
            // Exceptions from serialization or sharing are logged and dropped, so the caller sees
            // nothing.
            LogUtils.logException(e);
        }
    }

    private void handleShare(String img, int itemType) {
        // fromMessenger chooses the mode, so the ACTION_SHARE path, where it is still false,
        // starts a new share.
        shareImage(this, img, itemType, fromMessenger);
        trackEvent("send", "page");
    }

    private void trackEvent(String source, String event) {
        switch (shareSource) {
            case 1:
                StatsReporter.logEvent(this, "gif_messenger", source, event);
                break;
            case 2:
                StatsReporter.logEvent(this, "sticker_messenger", source, event);
                break;
            default:
                break;
        }
    }

    /**
     * Only this activity can report a messenger launch; any other context, including null, returns
     * false.
     */
    public static boolean isMessengerLaunch(Context context) {
        if (context instanceof MessageShareActivity) {
            return ((MessageShareActivity) context).fromMessenger;
        }

        return false;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());
        if (suppressTabCallback) {
            suppressTabCallback = false;
            tab.select();
        } else {
            onlineView.setCurrentPosition(tab.getPosition());
        }

        String event = null;
        // For GIFs, positions 0, 1 and 2 map to recent, trending and hot; stickers have only
        // recent and trending. Any other position logs a null event name.
        switch (shareSource) {
            case 1:
                if (tab.getPosition() == 0) {
                    event = "recent";
                } else if (tab.getPosition() == 1) {
                    event = "trending";
                } else if (tab.getPosition() == 2) {
                    event = "hot";
                }
                StatsReporter.logEvent(this, "gif_messenger", event, "page");
                break;
            case 2:
                if (tab.getPosition() == 0) {
                    event = "recent";
                } else if (tab.getPosition() == 1) {
                    event = "trending";
                }
                StatsReporter.logEvent(this, "sticker_messenger", event, "page");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int itemType;
        String img, metaData;
        MSMeta meta = null;
        Intent intent = getIntent();
        if(intent != null) {
            if(ACTION_SHARE.equals(intent.getAction())) {
                img = intent.getStringExtra(EXTRA_SHARE_IMG_PATH);
                // A missing type extra defaults to 1, so the file is treated as a GIF.
                itemType = intent.getIntExtra(EXTRA_SHARE_TYPE, 1);
                shareSource = itemType;
                handleShare(img, itemType);
            } else if(Intent.ACTION_PICK.equals(intent.getAction())) {
                // Launched from Facebook Messenger
                DownloadLog.log("activity was launched from Messenger");
                fromMessenger = true;
                // Null thread params or metadata that cannot be parsed both leave meta null, which
                // finishes the activity below with no UI.
                mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
                if (mThreadParams != null) {
                    DownloadLog.log("activity was launched from Messenger, mThreadParams: " + mThreadParams);
                    DownloadLog.log("activity was launched from Messenger, mThreadParams metadata: " + mThreadParams.metadata);
                    try {
                        metaData = mThreadParams.metadata;
                        meta = LoganSquare.parse(metaData, MSMeta.class);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                if (meta == null) {
                    finish();
                } else {
                    setContentView(R.layout.ac);
                    setTitle("Reply with " + getResources().getString(R.string.m8));
                    Toolbar toolbar = (Toolbar) findViewById(R.id.h8);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    container = (FrameLayout) findViewById(R.id.h9);
                    if ("gif".equals(meta.getImage())) {
                        shareSource = 1;
                        onlineView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.dv, null);
                    } else if ("sticker".equals(meta.getImage())) {
                        shareSource = 2;
                        onlineView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.e9, null);
                    }
                    onlineView.setViewWidth(EmojiUtils.getScreenWidth(this));
                    onlineView.setTabLabelColor(getResources().getColor(R.color.jb));
                    container.addView(onlineView);
                    onlineView.setup();
                    // Shown at once, as the keyboard shows its panel: this fetches the tabs.
                    onlineView.showView();
                    trackEvent("enter", "page");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        DownloadLog.log("onDestroy");
        super.onDestroy();
        // onlineView exists only on the pick path, so other launches skip the release.
        if (onlineView != null) {
            onlineView.release();
        }
        // Cleared so isMessengerLaunch reports false after the activity is gone.
        fromMessenger = false;
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity rather than navigating to a parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        DownloadLog.log("onPause");
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Finishing on every pause means that leaving the screen ends the share or pick; onCreate
        // runs again on the next launch.
        finish();
    }

    @Override
    protected void onResume() {
        DownloadLog.log("onResume");
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
