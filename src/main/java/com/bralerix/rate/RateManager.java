/*
 * Decides when to show an app-rating dialog, and builds it. show filters each event: it must be a
 * listed trigger name, the user must not be an upgrade user, in five listed regions, or already
 * marked done. After ten popups show marks the user done; otherwise, once more than a day has
 * passed since the last popup, it passes the event to handleRateEvent. That method keeps a
 * per-event count in preferences over a day or week window and calls showRatePopup at set counts.
 * showRatePopup shows the dialog, reports to StatsReporter, and records the time and total that
 * show reads.
 */
package com.bralerix.rate;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.RegionUtils;

/**
 * Rate弹窗的展示条件：
 * 累计展示弹窗次数小于10次
 */
public class RateManager {

    private static RateManager instance;

    /**
     * Time of the last popup. show counts no event until more than a day after it.
     */
    private static final String KEY_RATE_LAST_SHOW_TIME = "rate_last_show_time";
    /**
     * Total popups ever shown. At 10, show sets KEY_RATE_POPUP and stops.
     */
    private static final String KEY_RATE_SHOW_TIMES = "rate_show_times";
    /**
     * Once true, show returns at once. It is set by the positive button or after ten popups.
     */
    private static final String KEY_RATE_POPUP = "rate_popup";

    /**
     * The dialog now built or showing. Its dismiss listener and dismissPopup clear it.
     */
    private MaterialDialog ratePopup = null;
    /**
     * Event name that tryShow replays. clearSource sets it to null.
     */
    private String source = null;

    /**
     * Start of the current one-day window for the theme-detail trigger, and that window's event
     * count.
     */
    private static final String KEY_RATE_THEME_DETAIL_1ST_DAY = "rate_theme_detail_1st_day";
    private static final String KEY_RATE_THEME_DETAIL_SHOW_TIMES = "rate_theme_detail_show_times";
    /**
     * Start of each trigger's one-week window. The matching TRY_TIME key holds the event count for
     * that window.
     */
    private static final String KEY_RATE_THEME_1ST_WEEK = "rate_theme_try_1st_week";
    private static final String KEY_RATE_FONT_1ST_WEEK = "rate_font_try_1st_week";
    private static final String KEY_RATE_EMOJI_1ST_WEEK = "rate_emoji_try_1st_week";
    private static final String KEY_RATE_THEME_TRY_TIME = "rate_theme_try_time";
    private static final String KEY_RATE_FONT_TRY_TIME = "rate_font_try_time";
    private static final String KEY_RATE_EMOJI_TRY_TIME = "rate_emoji_try_time";
    private static final String SOURCE_RATING_THEME_DETAILS = "rating_theme_details";
    private static final String SOURCE_RATING_THEME = "rating_theme";
    private static final String SOURCE_RATING_EMOJI = "rating_emoji";
    private static final String SOURCE_RATING_FONT = "rating_font";
    private static final String KEY_NEW_USER_IKEY = "new_user_ikey";
    private static final String KEY_UPGRADE_USER_IKEY = "upgrade_user_ikey";

    private RateManager() {
    }

    public static RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager();
        }
        return instance;
    }

    public static void markNewUser() {
        if ("indian".startsWith("ikeyboard")) {
            PrefUtils.putBoolean(IMEApplication.getInstance(), KEY_NEW_USER_IKEY, true);
        }
    }

    /**
     * Writes the upgrade flag only if the new-user flag is unset and the same name-prefix check as
     * markNewUser passes. Once the flag is set, isUpgradeUser makes show return for every event.
     */
    public static void markUpgradeUser() {
        boolean newUser = isNewUser();
        if (!newUser && "indian".startsWith("ikeyboard")) {
            PrefUtils.putBoolean(IMEApplication.getInstance(), KEY_UPGRADE_USER_IKEY, true);
        }
    }

    private static boolean isUpgradeUser() {
        return "indian".startsWith("ikeyboard") &&
                PrefUtils.getBoolean(IMEApplication.getInstance(), KEY_UPGRADE_USER_IKEY, false);
    }

    private static boolean isNewUser() {
        return "indian".startsWith("ikeyboard") &&
                PrefUtils.getBoolean(IMEApplication.getInstance(), KEY_NEW_USER_IKEY, false);
    }

    // 按事件类型统计周期内的触发次数，达到指定次数时展示弹窗
    private void handleRateEvent(Context context, String eventName) {
        // Only events that passed show's filters get here. For the three weekly triggers, the
        // count restarts when the stored window start is missing or over a week old. A popup fires
        // at counts newUserLimit, +2 and +4: that is the 2nd, 4th and 6th event for the default
        // limit of 2, and the 1st, 3rd and 5th for emoji (limit 1).
        int newUserLimit = 2;
        String keyWeekFirstDay = null;
        String keyShowTimes = null;
        String source = null;
        int showTimes = 0;
        if ("rate_select_emoji".equalsIgnoreCase(eventName)) {
            keyWeekFirstDay = KEY_RATE_EMOJI_1ST_WEEK;
            keyShowTimes = KEY_RATE_EMOJI_TRY_TIME;
            newUserLimit = 1;
            source = SOURCE_RATING_EMOJI;
        } else if ("rate_hide_kb_font".equalsIgnoreCase(eventName)) {
            keyWeekFirstDay = KEY_RATE_FONT_1ST_WEEK;
            keyShowTimes = KEY_RATE_FONT_TRY_TIME;
            source = SOURCE_RATING_FONT;
        } else if ("rate_hide_kb_theme".equalsIgnoreCase(eventName)) {
            keyWeekFirstDay = KEY_RATE_THEME_1ST_WEEK;
            keyShowTimes = KEY_RATE_THEME_TRY_TIME;
            source = SOURCE_RATING_THEME;
        } else if ("rate_hide_theme_detail".equalsIgnoreCase(eventName)) {
            // Theme-detail events use a one-day window instead. The count restarts after a day,
            // and the third counted event shows a popup and sets the count back to 0.
            long themeDetailEventLastHideTime = PrefUtils.getLong(context,
                    KEY_RATE_THEME_DETAIL_1ST_DAY, 0L);
            if (themeDetailEventLastHideTime == 0 || isOlderThanOneDay(themeDetailEventLastHideTime)) {
                PrefUtils.putLong(context, KEY_RATE_THEME_DETAIL_1ST_DAY, System.currentTimeMillis());
                PrefUtils.putInt(context, KEY_RATE_THEME_DETAIL_SHOW_TIMES, 0);
            }
            int themeDetailEventTimes = PrefUtils.getInt(context, KEY_RATE_THEME_DETAIL_SHOW_TIMES, 0) + 1;
            if (themeDetailEventTimes == 3) {
                showRatePopup(context, SOURCE_RATING_THEME_DETAILS, String.valueOf(themeDetailEventTimes));
                themeDetailEventTimes = 0;
            }
            PrefUtils.putInt(context, KEY_RATE_THEME_DETAIL_SHOW_TIMES, themeDetailEventTimes);
            return;
        } else {
            return;
        }
        long lastFirstWeekTime = PrefUtils.getLong(context, keyWeekFirstDay, 0L);
        if (lastFirstWeekTime == 0 || isOlderThanOneWeek(lastFirstWeekTime)) {
            PrefUtils.putLong(context, keyWeekFirstDay, System.currentTimeMillis());
            PrefUtils.putInt(context, keyShowTimes, 0);
        }
        showTimes = PrefUtils.getInt(context, keyShowTimes, 0) + 1;
        // Past the last popup count the method returns without saving. The stored count therefore
        // stays at newUserLimit + 4 (6 by default), and every later event in that window stops
        // here until the week rolls over.
        if (showTimes > newUserLimit + 4) {
            return;
        } else if (showTimes == newUserLimit || showTimes == newUserLimit + 2) {
            showRatePopup(context, source, String.valueOf(showTimes));
        } else if (showTimes == newUserLimit + 4) {
            showRatePopup(context, source, String.valueOf(showTimes));
        }
        PrefUtils.putInt(context, keyShowTimes, showTimes);
    }

    /**
     * Shows the rating dialog. The trigger source cons and the count that fired it go out as
     * extras with every StatsReporter event for this dialog.
     */
    @SuppressLint("StringFormatMatches")
    private void showRatePopup(final Context context, String cons, String count) {
        final Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("cons", cons);
        extra.putExtra("count", count);
        // The positive button opens the market page for this app's package and sets
        // KEY_RATE_POPUP, which blocks every later popup. The negative button only logs.
        ratePopup = new MaterialDialog.Builder(context)
                .customView(R.layout.hj, false)
                .positiveText(R.string.he).negativeText(R.string.f8)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        IntentUtils.goToMarket(context, context.getPackageName());
                        PrefUtils.putBoolean(context, KEY_RATE_POPUP, true);
                        StatsReporter.logRealtime(context, "mark_popup", "go", "item", extra);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        StatsReporter.logRealtime(context, "mark_popup", "later", "item", extra);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the field however the dialog closes, so ratePopup is non-null
                        // only while a dialog is built or on screen.
                        ratePopup = null;
                    }
                }).build();
        StatsReporter.logRealtime(context, "mark_popup", "show", "page", extra);
        // The custom view is filled in before show. If it is null, the dialog appears without the
        // title text or the star animation.
        final View view = ratePopup.getCustomView();
        if (view != null) {
            TextView textViewTitle = (TextView) view.findViewById(R.id.w9);
            TextView textViewSubTitle = (TextView) view.findViewById(R.id.w8);
            textViewTitle.setText(context.getString(R.string.hf, context.getString(R.string.m8)));
            textViewSubTitle.setText(context.getString(R.string.hg));

            View iconLayout = view.findViewById(R.id.w_);
            iconLayout.setVisibility(View.VISIBLE);
            final ImageView star1 = (ImageView) view.findViewById(R.id.wa);
            final ImageView star2 = (ImageView) view.findViewById(R.id.wb);
            final ImageView star3 = (ImageView) view.findViewById(R.id.wc);
            final ImageView star4 = (ImageView) view.findViewById(R.id.wd);
            final ImageView star5 = (ImageView) view.findViewById(R.id.we);
            // Star animation starts 500 ms after setup, posted on the application handler.
            IMEApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateIcons(new ImageView[]{star1, star2, star3, star4, star5});
                }
            }, 500);
        }
        ratePopup.show();
        // Recording the time here makes show ignore all events for the next day. The incremented
        // total feeds the ten-popup cap.
        PrefUtils.putLong(context, KEY_RATE_LAST_SHOW_TIME, System.currentTimeMillis());
        PrefUtils.putInt(context, KEY_RATE_SHOW_TIMES, PrefUtils.getInt(context, KEY_RATE_SHOW_TIMES) + 1);
    }

    /**
     * Hides every star, then shows star i after 130 × i ms (0, 130, 260, 390 and 520 ms). Each
     * star fades in from alpha 0 and shrinks from 1.75× to normal size over 700 ms.
     */
    private static void animateIcons(final ImageView[] views) {
        for (ImageView view : views) {
            view.setVisibility(View.INVISIBLE);
        }
        // The last two keyframes are equal, so the change ends at half the interpolated progress.
        // On the accelerate (t²) curve that is t ≈ 0.71, about 495 ms in, and the star then holds
        // still.
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f);
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.75f, 1f, 1f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.75f, 1f, 1f);
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();
        for (int i = 0; i < views.length; i++) {
            final int index = i;
            views[i].postDelayed(new Runnable() {
                @Override
                public void run() {
                    views[index].setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                            views[index], alpha, scaleX, scaleY).setDuration(700);
                    animator.setInterpolator(interpolator);
                    animator.start();
                }
            }, 13 * 10 * index);
        }
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. Only strictly more than that counts as older.
     */
    private boolean isOlderThanOneDay(long timestamp) {
        return System.currentTimeMillis() - timestamp > 1000 * 60 * 60 * 24;
    }

    /**
     * 7 × 86,400,000 = 604,800,000 ms, which still fits in int, so the product does not overflow.
     */
    private boolean isOlderThanOneWeek(long timestamp) {
        return System.currentTimeMillis() - timestamp > 7 * 1000 * 60 * 60 * 24;
    }

    private boolean isExcludedRegion() {
        // True for five listed country codes, which makes show return early.
        String currRegion = RegionUtils.getCountry();
        if (currRegion.equals("ID") || currRegion.equals("TR")
                || currRegion.equals("CO")
                || currRegion.equals("MX")
                || currRegion.equals("IN")) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否为有效的Rate触发事件
     */
    private boolean isRateTrigger(final String eventName) {
        // Names must match exactly, case included, even though handleRateEvent compares ignoring
        // case, so only these four spellings reach it. The theme-detail name also needs the same
        // prefix check used for new and upgrade users.
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        if (eventName.equals("rate_hide_kb_theme")
                || eventName.equals("rate_hide_kb_font")
                || eventName.equals("rate_select_emoji")
                || (eventName.equals("rate_hide_theme_detail") && "indian".startsWith("ikeyboard"))) {
            return true;
        }
        return false;
    }

    public void tryShow(Context context) {
        // Replays the name stored by setSource. If none is set, isRateTrigger rejects the null and
        // nothing happens.
        show(context, this.source);
    }

    public void show(Context context, String eventName) {
        if (!isRateTrigger(eventName) || isUpgradeUser() || isExcludedRegion()
                || PrefUtils.getBoolean(context, KEY_RATE_POPUP)) {
            return;
        }
        // At ten popups, this call marks the user done instead of counting the event.
        if (PrefUtils.getInt(context, KEY_RATE_SHOW_TIMES) >= 10) {
            PrefUtils.putBoolean(context, KEY_RATE_POPUP, true);
        } else {
            long lastShowTime = PrefUtils.getLong(context, KEY_RATE_LAST_SHOW_TIME);
            // Events that arrive within a day of the last popup are dropped, not counted toward
            // the next one.
            if (isOlderThanOneDay(lastShowTime)) {
                handleRateEvent(context, eventName);
            }
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void clearSource() {
        this.source = null;
    }

    public void dismissPopup() {
        // Closes the dialog only if it is on screen, but always drops the reference.
        if (ratePopup != null && ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
        ratePopup = null;
    }
}
