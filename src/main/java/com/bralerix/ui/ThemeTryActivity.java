/*
 * Shows a small window with an edit text where the user can try the keyboard after applying a
 * theme or font. The window is non-modal and watches outside touches, so a touch outside it, the
 * close view or the keyboard-hidden local broadcast each closes the page. Between onStart and
 * onStop it measures visible time with elapsedRealtime and logs it under theme_apply or
 * font_apply. The intent's type also sets the RateManager source.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.rate.RateManager;

public class ThemeTryActivity extends BaseActivity {

    LinearLayoutCompat rootLayout;

    AppCompatEditText editText;

    private KeyboardHiddenReceiver keyboardReceiver;

    /**
     * Value of elapsedRealtime at the last onStart; onStop subtracts it to get the session length
     * in milliseconds.
     */
    private long startTime = 0;

    /**
     * Set to theme_apply or font_apply from the intent's type; it stays null for any other type,
     * and then no time event is logged.
     */
    private String tryEventName;

    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Also passes the item's name and list index, which make onCreate log a try event.
     */
    public static Intent newIntent(Context context, String type, String name, int index) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    public String getPageName() {
        return "ThemeTry";
    }

    /**
     * Once the window is attached, the decor view is stretched to fill the screen and centered,
     * replacing the top-left gravity set in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        wmParams.gravity = Gravity.CENTER;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(decorView, wmParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the window reach the windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH delivers
        // ACTION_OUTSIDE to onTouchEvent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.verticalMargin = 0;
        getWindow().setAttributes(wmParams);
        // Created once here; it is registered in onStart and unregistered in onStop.
        keyboardReceiver = new KeyboardHiddenReceiver();
        setContentView(R.layout.ap);
        setTitle("");
        editText = (AppCompatEditText) findViewById(R.id.jf);
        rootLayout = (LinearLayoutCompat) findViewById(R.id.af);
        View view = findViewById(R.id.h7);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePage();
                }
            });
        }
        String type = getIntent().getStringExtra("type");
        if (TextUtils.equals("theme", type)) {
            tryEventName = "theme_apply";
            RateManager.getInstance().setSource("rate_hide_kb_theme");
        } else if (TextUtils.equals("font", type)) {
            tryEventName = "font_apply";
            RateManager.getInstance().setSource("rate_hide_kb_font");
        }

        // Example: type "font", name "X" and index 3 log category font_local and action font_try
        // with i=3 and n=X; with no name, no event is logged.
        String itemName = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(itemName)) {
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("i", String.valueOf(getIntent().getIntExtra("index", 0)));
            extra.putExtra("n", itemName);
            StatsReporter.logRealtime(this, type + "_local", type + "_try", "item", extra);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Registers for the keyboard-hidden action and restarts the timer on each start, so each start
     * and stop pair is logged as its own session.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kikatech.ime.indian.KEYBOARD_HIDDEN");
        LocalBroadcastManager.getInstance(this).registerReceiver(keyboardReceiver, filter);
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keyboardReceiver);
        // Example: started at 10000 ms and stopped at 25000 ms gives session_time 15000.
        long spentTime = SystemClock.elapsedRealtime() - startTime;
        if (!TextUtils.isEmpty(tryEventName)) {
            StatsReporter.logEvent(this, tryEventName, "time", "item", Analytics.newExtra().putExtra("session_time", String.valueOf(spentTime)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH; the page closes and the
        // event is consumed.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            closePage();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Closes the page when the keyboard-hidden action arrives through LocalBroadcastManager;
     * onReceive checks the action again before closing.
     */
    private class KeyboardHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.kikatech.ime.indian.KEYBOARD_HIDDEN")) {
                closePage();
            }
        }
    }
}
