/*
 * A row with two toggles for one ThirdPartyAppInfo: app on/off and push on/off, stored in the
 * OpPlatformPrefs singleton. A click flips the stored value and redraws the icons from the prefs.
 * When a Handler is set, the click also posts message 13 carrying an EventLog. Every click then
 * clears the OpenPlatformUtils cache and runs message 12 through the handler at once. setAppInfo
 * must come before any click, since onClick reads appInfo.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kikatech.ime.indian.R;
import com.bralerix.open.EventLog;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;

public class OpAppSwitch extends LinearLayout implements View.OnClickListener {

    private OpPlatformPrefs appSettings = OpPlatformPrefs.getInstance();

    private ImageView appIcon, pushIcon;
    private View appToggle, pushToggle;
    private ThirdPartyAppInfo appInfo;
    /**
     * Passed to handleMessage directly and never queued, so the same instance can be reused for
     * every click.
     */
    private Message refreshMessage;

    private Handler handler;

    private void setToggleIcon(ImageView view, Boolean on) {
        if (on) {
            view.setImageResource(R.mipmap.k);
        } else {
            view.setImageResource(R.mipmap.j);
        }
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.fg, this);
        appToggle = findViewById(R.id.sj);
        appToggle.setOnClickListener(this);
        pushToggle = findViewById(R.id.sl);
        pushToggle.setOnClickListener(this);
        appIcon = (ImageView) findViewById(R.id.sk);
        pushIcon = (ImageView) findViewById(R.id.sm);
        refreshMessage = new Message();
        refreshMessage.what = 12;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sj:  // App ON/OFF
                boolean appOn = !appSettings.isAppOn(appInfo.getId());
                appSettings.setAppOn(appInfo.getId(), appOn);
                // Both icons are re-read from the prefs after the write, not taken from the local
                // value.
                setToggleIcon(appIcon, appSettings.isAppOn(appInfo.getId()));
                setToggleIcon(pushIcon, appSettings.isPushOn(appInfo.getId()));

                if (handler != null) {
                    EventLog log = new EventLog("set", "click")
                            .setContentId(appInfo.getAppName())
                            .setAppId(appInfo.getId())
                            .setIson(appSettings.isAppOn(appInfo.getId()) ? "1" : "0")
                            .setType("app");

                    // Queued with what 13 and the log as obj, so it is handled later on the
                    // handler's thread.
                    handler.sendMessage(handler.obtainMessage(13, log));
                }
                break;
            case R.id.sl:   // Push ON/OFF
                // Push can only be toggled while the app is on; otherwise the click changes
                // nothing but still clears the cache and refreshes below.
                if (appSettings.isAppOn(appInfo.getId())) {
                    boolean pushOn = !appSettings.isPushOn(appInfo.getId());
                    appSettings.setPushOn(appInfo.getId(), pushOn);
                    setToggleIcon(pushIcon, appSettings.isPushOn(appInfo.getId()));

                    if (handler != null) {
                        EventLog log = new EventLog("set", "click")
                                .setContentId(appInfo.getAppName())
                                .setAppId(appInfo.getId())
                                .setIson(appSettings.isPushOn(appInfo.getId()) ? "1" : "0")
                                .setType("push");
                        handler.sendMessage(handler.obtainMessage(13, log));
                    }
                }
                break;
        }
        // Runs for every click, whichever toggle was hit.
        OpenPlatformUtils.clearCache();
        if (handler != null) {
            // Runs synchronously on the calling thread, before the queued log message 13 is
            // processed.
            handler.handleMessage(refreshMessage);
        }
    }

    public OpAppSwitch(Context context) {
        this(context, null);
    }

    public OpAppSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setAppInfo(ThirdPartyAppInfo info) {
        appInfo = info;
        // The icons take their state from the prefs for this app id, not from the info object.
        setToggleIcon(appIcon, appSettings.isAppOn(info.getId()));
        setToggleIcon(pushIcon, appSettings.isPushOn(info.getId()));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
