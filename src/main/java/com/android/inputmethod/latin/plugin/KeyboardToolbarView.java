/*
 * Builds the keyboard toolbar row that sits with a suggestion strip: it inflates its buttons,
 * tints them from the active theme, and routes their clicks to the keyboard switcher, stats
 * reporting and app activities. The constructor first settles the static textColor and a style
 * resource, then styles each button and picks its visibility from feature checks; the
 * open-platform button is wired only when that platform is enabled. Email mode swaps the left and
 * right button groups for a lazily inflated row of suffix keys, whose touches show a key preview
 * and commit their text. A swipe up on the toolbar body expands the strip, and onDraw re-applies
 * two buttons' visibility on every draw.
 */
package com.android.inputmethod.latin.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.suggestions.expand.ExpandHost;
import com.keyboard.res.StyleableAttrs;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.DailyCheck;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.launch.ThemeRecommendManager;
import com.bralerix.launch.ThemeRecommendManager.RecommendData;
import com.bralerix.launch.ThemeRecommendManager.RecommendType;
import com.bralerix.model.app.Theme;
import com.bralerix.open.OpDeveloperActivity;
import com.bralerix.open.OpenPlatformPanel;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.push.PushMsgManager;
import com.bralerix.theme.ThemeManager;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.ButtonStyler;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.RegionUtils;
import com.remotecfg.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class KeyboardToolbarView extends RelativeLayout implements
        OnClickListener, OnTouchListener {
    /**
     * Stored as the tag of callDownButton in the constructor; nothing in this class reads it back.
     */
    private final int tagValue = 65281;

    AttributeSet attrs;

    View layoutLeft;
    View layoutRight;
    LinearLayoutCompat emailLayout;

    private ImageButton callDownButton;
    private AppCompatImageButton settingsButton;

    public ImageButton menuButton;
    public ImageButton opButton;
    public ImageButton opDeveloperButton;

    /**
     * Style resource handed to ButtonStyler for every button; it stays 0 when a flat custom theme
     * is active, otherwise it comes from index 16 of the styled attributes.
     */
    private int suggestionStyleRes = 0;
    /**
     * Static, so every instance shares one value and each constructor call overwrites it; the
     * email suffix texts and the open-platform animation frames are tinted with whatever value it
     * holds when they are first built.
     */
    public static int textColor;

    /**
     * Position of the last ACTION_DOWN on the toolbar body, kept so ACTION_UP can measure the
     * swipe.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;

    private View opLayout;
    private View opRedDot;

    /**
     * True between hideMainLayouts and showMainLayouts; it also hides callDownButton in onDraw.
     */
    private boolean layoutHidden;
    /**
     * Built once by getOpAnimationDrawable and reused, so start and stop act on the same drawable
     * the open-platform button shows.
     */
    private AnimationDrawable opAnimation;

    MainKeyboardView mainKeyboardView;
    /**
     * Ten suffix views, filled by initEmailLayout in the order their ids appear in onTouch;
     * indexes 0 to 2 always stay visible, 3 to 9 are toggled by updateEmailSuffixes.
     */
    AppCompatTextView[] emailSuffixViews;
    SuggestionStripView suggestionStripView;
    AppCompatImageButton themeShortcutButton;

    public KeyboardToolbarView(final Context context, AttributeSet attrs, int defStyle,
                               SuggestionStripView stripView) {
        super(context, attrs, defStyle);
        LayoutInflater inf = LayoutInflater.from(context);
        suggestionStripView = stripView;
        this.attrs = attrs;
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below can find them.
        inf.inflate(R.layout.i3, this);
        // The array must stay open until every getColor and getResourceId read below is done; it
        // is recycled only after the last one. The ButtonStyler calls take the raw attrs, not this
        // array.
        TypedArray toolbarBg = context.obtainStyledAttributes(attrs,
                StyleableAttrs.SuggestionStripStyles.SuggestionStripView,
                defStyle, R.style.jp);

        View toolbarLayout = findViewById(R.id.xa);
        // The toolbar body gets this class as its touch listener so onTouch can detect the upward
        // swipe.
        toolbarLayout.setOnTouchListener(this);

        // Text colour priority: a custom theme's colour first, then index 28 of the theme holder,
        // then index 4 of the styled attributes, each defaulting to 0.
        if (SettingsManager.customTheme != null && SettingsManager.customTheme.isFlatResource()) {
            suggestionStyleRes = 0;
        } else {
            suggestionStyleRes = toolbarBg.getResourceId(16, 0);
        }

        if (SettingsManager.customTheme != null) {
            textColor = SettingsManager.customTheme.textColor;
        } else if (SettingsManager.themeHolder != null) {
            textColor = SettingsManager.themeHolder.getColor(28, 0);
        } else {
            textColor = toolbarBg.getColor(4, 0);
        }

        layoutLeft = findViewById(R.id.xb);
        layoutRight = findViewById(R.id.xg);

        callDownButton = (ImageButton) findViewById(R.id.xl);
        settingsButton = (AppCompatImageButton) findViewById(R.id.xi);
        menuButton = (ImageButton) findViewById(R.id.xc);

        themeShortcutButton = (AppCompatImageButton) findViewById(R.id.xe);

        // The second test compares two string literals and is false, so only isPackageSupported
        // decides; onDraw repeats this choice and also hides the button while layoutHidden is set.
        if (Sticker2Manager.getInstance().isPackageSupported() || "indian".startsWith("ikeyboard")) {
            callDownButton.setVisibility(GONE);
        } else {
            callDownButton.setVisibility(VISIBLE);
        }
        if (Sticker2Manager.getInstance().isPackageSupported()) {
            settingsButton.setVisibility(VISIBLE);
        } else {
            settingsButton.setVisibility(GONE);
        }

        ButtonStyler.styleButtonWithColor(context, attrs, defStyle, callDownButton,
                R.drawable.a0k, suggestionStyleRes,
                8, 4, textColor);
        ButtonStyler.styleButtonWithColor(context, attrs, defStyle, menuButton,
                R.drawable.w5, suggestionStyleRes,
                34, 4, textColor);
        ButtonStyler.styleButtonWithColor(context, attrs, defStyle, settingsButton,
                R.drawable.nd, suggestionStyleRes,
                -1, -1, textColor);

        callDownButton.setTag(tagValue);
        callDownButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        themeShortcutButton.setOnClickListener(this);

        // Colour 0 is fully transparent, so whatever lies behind the toolbar shows through.
        setBackgroundColor(0);
        toolbarBg.recycle();

        // The theme shortcut is styled and shown only when the data agent reports the feature; a
        // click on it builds the recommendation tip in showThemeRecommendations.
        if (DataAgent.isFeatureSupported(context, "keyboard_menu_theme")) {
            ButtonStyler.styleButtonWithColor(context, attrs, defStyle, themeShortcutButton, R.drawable.r7,
                    suggestionStyleRes,
                    44, 44, textColor);
            themeShortcutButton.setVisibility(VISIBLE);
        } else {
            themeShortcutButton.setVisibility(GONE);
        }
        // Shown only while DailyCheck reports a forced upgrade; the same check is logged as the
        // red flag when the menu button is clicked.
        findViewById(R.id.xd).setVisibility(DailyCheck.isUpgradeForced(context) ? VISIBLE : GONE);

        // The extra button appears only when the theme holder is enabled and supplies the named
        // drawable; otherwise it keeps its layout visibility and gets no click listener.
        if (SettingsManager.themeHolder != null && SettingsManager.themeHolder.enabled) {
            ImageButton youtubeBtn = (ImageButton) layoutRight.findViewById(R.id.xh);
            Drawable drawable = SettingsManager.themeHolder.getDrawable("keyboard_toolbar_ad_image");
            if (drawable != null) {
                youtubeBtn.setImageDrawable(drawable);
                youtubeBtn.setVisibility(View.VISIBLE);
                youtubeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The theme holder is read again at click time, since the static reference
                        // may have changed or been cleared after the listener was attached.
                        if (SettingsManager.themeHolder == null) {
                            return;
                        }
                        String url = SettingsManager.themeHolder.url;
                        // An empty URL makes the click do nothing, not even log; an empty title
                        // opens the URL directly, otherwise it opens in the in-app web page with
                        // the region appended.
                        if (!TextUtils.isEmpty(url)) {
                            if (TextUtils.isEmpty(SettingsManager.themeHolder.title)) {
                                IntentUtils.openUrl(context, url);
                            } else {
                                context.startActivity(WebPageActivity.
                                        createIntent(context, RegionUtils.appendRegion(url, "indian"),
                                                SettingsManager.themeHolder.title, "kb_toolbar"));
                            }
                            StatsReporter.logEvent(context, "keyboard", "extrend_button", "item", Analytics.newExtra()
                                    .putExtra("package_name", ThemeManager.getInstance().getPackageName())
                                    .putExtra("url", url)
                                    .putExtra("title", SettingsManager.themeHolder.title));
                        }
                    }
                });
            }
        }

        // When the open platform is off, opLayout, opButton, opRedDot and opDeveloperButton stay
        // null; isOpButtonVisible and updateOpRedDot check for that.
        if (OpenPlatformUtils.isOpenPlatformEnabled()) {
            setupOpButton(context, defStyle);
        }
    }

    private void setupOpButton(Context context, int defStyle) {
        opLayout = findViewById(R.id.xj);
        opButton = (ImageButton) findViewById(R.id.xk);
        opRedDot = findViewById(R.id.nc);
        opDeveloperButton = (ImageButton) findViewById(R.id.xf);


        // Only portrait and landscape change visibility; any other orientation value leaves the
        // views as the layout declared them.
        switch (getContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                opButton.setVisibility(VISIBLE);
                opLayout.setVisibility(VISIBLE);
                // Posting defers the read of the red dot until after updateOpRedDot has run at the
                // end of this method, so the logged reddot flag reflects its final state.
                post(new Runnable() {
                    @Override
                    public void run() {
                        boolean red = opRedDot.getVisibility() == VISIBLE;
                        StatsReporter.logEvent(getContext(), "openPlatform_active", "iconshow", "show", Analytics
                                .newExtra()
                                .putExtra("p", LatinIME.instance.getCurrentLanguage())
                                .putExtra("reddot", red ? "1" : "0")
                                .putExtra("time", String.valueOf(System.currentTimeMillis())));
                    }
                });

                // The developer entry shows only in portrait and only with the platform's debug
                // mode on.
                if (OpenPlatformUtils.debugMode) {
                    opDeveloperButton.setVisibility(VISIBLE);
                } else {
                    opDeveloperButton.setVisibility(GONE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                opButton.setVisibility(GONE);
                opLayout.setVisibility(GONE);
                opDeveloperButton.setVisibility(GONE);
                break;
        }

        // Starts as the animation drawable so startOpAnimation later animates the very image the
        // button shows.
        opButton.setImageDrawable(getOpAnimationDrawable());
        opButton.setBackgroundResource(R.drawable.i8);
        opButton.setOnClickListener(this);
        opDeveloperButton.setOnClickListener(this);
        updateOpRedDot();
    }

    /**
     * With show false the first three views get fixed domain texts and views 3 to 9 are hidden;
     * with show true the first three get their index as text, "0", "1" and "2", and views 3 to 9
     * are shown.
     */
    private void updateEmailSuffixes(boolean show) {
        if (!show) {
            emailSuffixViews[0].setText("@outlook.com");
            emailSuffixViews[1].setText("@yahoo.com");
            emailSuffixViews[2].setText("@gmail.com");
            for (int i = 3; i < emailSuffixViews.length; i++) {
                emailSuffixViews[i].setVisibility(GONE);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                emailSuffixViews[i].setText(i + "");
            }
            for (int i = 3; i < emailSuffixViews.length; i++) {
                emailSuffixViews[i].setVisibility(VISIBLE);
            }
        }
    }

    private void startOpAnimation() {
        // The cast holds because getOpAnimationDrawable only ever returns the AnimationDrawable it
        // cached.
        AnimationDrawable anim = (AnimationDrawable) getOpAnimationDrawable();
        anim.start();
    }

    /**
     * Lazily builds a one-shot animation of five frames: the first frame lasts 30 ms, then the
     * second and third images alternate twice at 120 ms each, so one run lasts 30 + 4 × 120 = 510
     * ms and ends on the third image.
     */
    private Drawable getOpAnimationDrawable() {
        if (opAnimation == null) {
            opAnimation = new AnimationDrawable();
            opAnimation.setOneShot(true);

            final int durationMills = 120;
            Bitmap bmp1 = BitmapTinter.tintedBitmap(getResources(), R.drawable.rl, textColor);
            Bitmap bmp2 = BitmapTinter.tintedBitmap(getResources(), R.drawable.rm, textColor);
            Bitmap bmp3 = BitmapTinter.tintedBitmap(getResources(), R.drawable.rn, textColor);
            opAnimation.addFrame(new BitmapDrawable(getResources(), bmp1), 30);
            opAnimation.addFrame(new BitmapDrawable(getResources(), bmp2), durationMills);
            opAnimation.addFrame(new BitmapDrawable(getResources(), bmp3), durationMills);
            opAnimation.addFrame(new BitmapDrawable(getResources(), bmp2), durationMills);
            opAnimation.addFrame(new BitmapDrawable(getResources(), bmp3), durationMills);
        }
        return opAnimation;
    }

    /**
     * Inflated without a parent, then added to this view at full size so it overlays the same area
     * as the left and right groups it replaces.
     */
    private void initEmailLayout() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        emailLayout = (LinearLayoutCompat) inflater.inflate(R.layout.f8, null);
        emailSuffixViews = new AppCompatTextView[10];
        emailSuffixViews[0] = (AppCompatTextView) emailLayout.findViewById(R.id.s0);
        emailSuffixViews[1] = (AppCompatTextView) emailLayout.findViewById(R.id.q9);
        emailSuffixViews[2] = (AppCompatTextView) emailLayout.findViewById(R.id.q_);
        emailSuffixViews[3] = (AppCompatTextView) emailLayout.findViewById(R.id.qa);
        emailSuffixViews[4] = (AppCompatTextView) emailLayout.findViewById(R.id.qb);
        emailSuffixViews[5] = (AppCompatTextView) emailLayout.findViewById(R.id.rv);
        emailSuffixViews[6] = (AppCompatTextView) emailLayout.findViewById(R.id.rw);
        emailSuffixViews[7] = (AppCompatTextView) emailLayout.findViewById(R.id.rx);
        emailSuffixViews[8] = (AppCompatTextView) emailLayout.findViewById(R.id.ry);
        emailSuffixViews[9] = (AppCompatTextView) emailLayout.findViewById(R.id.rz);

        // Every slot must have been found above, since the loop dereferences each one; each gets
        // this class as touch listener so onTouch handles its preview and commit.
        for (AppCompatTextView view : emailSuffixViews) {
            view.setTextColor(textColor);
            view.setOnTouchListener(this);
            // The dimension is already in pixels, so the size is set with the pixel unit to avoid
            // scaling it a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.n));
        }

        addView(emailLayout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Stops the cached animation if it was ever built; before that the call does nothing.
     */
    public void stopOpAnimation(int delay) {
        if (opAnimation != null) {
            opAnimation.stop();
        }
    }

    /**
     * The email row is inflated on the first call only; later calls just refresh the suffix texts
     * and swap which groups are visible.
     */
    public void setEmailMode(boolean show) {
        if (emailLayout == null) {
            initEmailLayout();
        }
        updateEmailSuffixes(show);
        emailLayout.setVisibility(VISIBLE);
        layoutLeft.setVisibility(GONE);
        layoutRight.setVisibility(GONE);
    }

    public boolean isOpButtonVisible() {
        // False until setupOpButton has run, so with the platform disabled this always reports
        // hidden.
        return opButton != null && opButton.getVisibility() == VISIBLE;
    }

    public void updateOpRedDot() {
        if (opRedDot != null) {
            // The dot shows only when there is at least one new item and the remote config value
            // for the dot is "1"; with the config missing it defaults to "0" and the dot stays
            // hidden.
            boolean notify = OpPushPrefs.getInstance().getNewCount() > 0
                    && "1".equals(ConfigManager.getInstance().getString("op_icon_reddot", "0"));
            if (notify) {
                opRedDot.setVisibility(VISIBLE);
            } else {
                opRedDot.setVisibility(GONE);
            }
        }
    }

    /**
     * Safe to call before email mode was ever entered: the email row is skipped while still null,
     * and the two groups are shown either way.
     */
    public void exitEmailMode() {
        if (emailLayout != null) {
            emailLayout.setVisibility(GONE);
        }

        layoutLeft.setVisibility(VISIBLE);
        layoutRight.setVisibility(VISIBLE);
    }

    public void clearKeyboardState() {
        // Only closes the keyboard menu, with animation.
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }

    public void hideMainLayouts() {
        // The flag makes repeated calls no-ops, so visibility is only changed on a real
        // transition.
        if (!layoutHidden) {
            layoutHidden = true;
            layoutRight.setVisibility(GONE);
            layoutLeft.setVisibility(GONE);
        }
    }

    public void showMainLayouts() {
        if (layoutHidden) {
            layoutHidden = false;
            layoutRight.setVisibility(VISIBLE);
            layoutLeft.setVisibility(VISIBLE);
        }
    }

    public AttributeSet getAttrs() {
        return attrs;
    }

    public View getLayoutLeft() {
        return layoutLeft;
    }

    public View getLayoutRight() {
        return layoutRight;
    }

    public SuggestionStripView getSuggestionStripView() {
        return suggestionStripView;
    }

    @Override
    public void onClick(View v) {
        // Runs for every click before the id is examined, including ids that fall to the default
        // case.
        KeyboardSwitcher.getInstance().onToolbarButtonClick();

        switch (v.getId()) {
            case R.id.xc:
                // Every branch guarded this way ignores the click while the menu is already open.
                if (!KeyboardSwitcher.getInstance().isMenuShown()) {
                    final String red = DailyCheck.isUpgradeForced(getContext()) ? "1" : "0";
                    StatsReporter.logEvent(getContext(), "keyboard", "menu", "item", "red", red);
                    StatsReporter.logEvent(getContext(), "keyboard_menu", "show", "page");
                    AnalyticsTracker.getInstance().logEventTargets("keyboard_menu_show", (Bundle) null, 2);
                    // Rotate animation
                    RotateAnimation animation = new RotateAnimation(0f, 45f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(300);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(true);
                    animation.setStartOffset(200);
                    menuButton.clearAnimation();
                    menuButton.startAnimation(animation);

                    String pkgName = LatinIME.instance.getCurrentLanguage();
                    PushMsgManager.getInstance().checkSavedMsgOnTrigger4(pkgName);
                    KeyboardSwitcher.getInstance().showMenu();
                }
                break;
            case R.id.xl:
                if (!KeyboardSwitcher.getInstance().isMenuShown()) {
                    // Without a running input method no stats are logged and a null package name
                    // is passed on.
                    String pkgName = null;
                    if (LatinIME.instance != null) {
                        LatinIME.instance.hideSoftInput(0, null);
                        StatsReporter.logEvent(getContext(), "keyboard", "calldown", "item");
                        pkgName = LatinIME.instance.getCurrentLanguage();
                    }
                    PushMsgManager.getInstance().checkSavedMsgOnTrigger9(pkgName);
                }
                break;
            case R.id.xe:
                showThemeRecommendations();
                break;
            case R.id.xi:
                KeyboardSwitcher.getInstance().showStickerPanel();
                break;

            case R.id.xf:
                Intent intent = new Intent(getContext(), OpDeveloperActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            case R.id.xk:
                if (!KeyboardSwitcher.getInstance().isMenuShown()) {
                    // A visible red dot sends the panel a parameter pointing at the latest
                    // entries; without it the panel opens with null parameters.
                    boolean red = opRedDot.getVisibility() == VISIBLE;
                    KeyboardPanelParams params = null;
                    if (red) {
                        params = new KeyboardPanelParams();
                        params.put(1, "native.latest");
                    }
                    PopupManager.getInstance().show(OpenPlatformPanel.class, params);

                    StatsReporter.logEvent(getContext(), "openPlatform_active", "iconclick", "click", Analytics
                            .newExtra()
                            .putExtra("p", LatinIME.instance.getCurrentLanguage())
                            .putExtra("reddot", red ? "1" : "0")
                            .putExtra("time", System.currentTimeMillis() + ""));

                    startOpAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The theme shortcut's tip: the recommended theme, then the second list (categories, themes,
     * "More themes"). A tap opens the entry in the app and reports it.
     */
    private void showThemeRecommendations() {
        android.support.v4.util.Pair<List<RecommendData>, List<RecommendData>> pair =
                ThemeRecommendManager.getInstance().getRecommendPair();
        // Copied into a new list so adding the second list does not change the manager's own list;
        // the tip's index then counts through the recommended entries first. With one recommended
        // entry and three in the second list, index 0 is the recommended one and 1 to 3 are the
        // second list.
        final List<RecommendData> entries = new ArrayList<>(pair.first);
        entries.addAll(pair.second);
        List<String> names = new ArrayList<>();
        for (RecommendData data : entries) {
            // The placeholder recomm entry comes without a name.
            names.add(TextUtils.isEmpty(data.name) ? getContext().getString(R.string.tab_theme) : data.name);
        }
        suggestionStripView.showTip(names, new SuggestionStripView.TipListener() {
            @Override
            public void onTipClicked(int index) {
                // The tip index addresses the combined list built above, so the same index is also
                // sent with the report.
                openRecommendation(entries.get(index));
                entries.get(index).report("click", index);
            }
        });
    }

    /** A theme opens its detail, a category its themes, and recomm the app's themes tab. */
    private void openRecommendation(RecommendData data) {
        Context context = getContext();
        Intent intent;
        if (data.type == RecommendType.theme) {
            // The recommendation names the theme by its package only: the detail looks it up by that.
            Theme theme = new Theme();
            theme.key = data.pkgName;
            theme.pkgName = data.pkgName;
            theme.name = data.name;
            theme.preview = data.picUrl;
            intent = ThemeDetailActivity.createThemeIntent(context, theme, "keyboard_menu_theme");
        } else if (data.type == RecommendType.cata) {
            intent = CategoryThemesActivity.newIntent(context, data.pkgName, data.name, 0);
        } else {
            // Every type other than theme and cata lands here, not only the placeholder entry.
            intent = NavigationActivity.newIntent(context, "keyboard_menu_theme").putExtra("currentFragment", "theme");
        }
        // Started from the keyboard, which is no Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-evaluated on each draw so a change in sticker support or in layoutHidden is reflected
        // without another call from outside.
        if (Sticker2Manager.getInstance().isPackageSupported()
                || "indian".startsWith("ikeyboard")
                || layoutHidden) {
            callDownButton.setVisibility(GONE);
        } else {
            callDownButton.setVisibility(VISIBLE);
        }
        if (Sticker2Manager.getInstance().isPackageSupported()) {
            settingsButton.setVisibility(VISIBLE);
        } else {
            settingsButton.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.s0:
            case R.id.q9:
            case R.id.q_:
            case R.id.qa:
            case R.id.qb:
            case R.id.rv:
            case R.id.rw:
            case R.id.rx:
            case R.id.ry:
            case R.id.rz: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainKeyboardView mainKeyboardView = KeyboardSwitcher.getInstance().getMainKeyboardView();
                    if (mainKeyboardView != null) {
                        // A single character gets a preview 1.2 times the view's height with text
                        // size 0; longer text uses the view's own height and text size. A 50 px
                        // tall view showing "a" gives a 60 px preview.
                        int previewHeight = (int) (((AppCompatTextView) v).getHeight() * 1.2);
                        int textSize = 0;
                        String text = ((AppCompatTextView) v).getText().toString();
                        int textLen = text.length();
                        if (textLen > 1) { // multiple text
                            previewHeight = v.getHeight();
                            textSize = (int) ((AppCompatTextView) v).getTextSize();
                        }
                        mainKeyboardView.showKeyPreview(text,
                                (int) v.getX(), (int) v.getY(),
                                v.getWidth(), previewHeight, textSize);
                    }
                    if (LatinIME.instance != null) {
                        // Resets the suggestion index on each press.
                        LatinIME.instance.setSuggestionIndex(0, 0);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainKeyboardView mainKeyboardView = KeyboardSwitcher.getInstance().getMainKeyboardView();
                    if (mainKeyboardView != null) {
                        mainKeyboardView.dismissKeyPreview((KeyboardState) null);
                    }
                    final String text = ((AppCompatTextView) v).getText().toString();
                    // The commit is posted, so it runs after this touch event has finished
                    // dispatching, and it checks the input method again at that time.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (LatinIME.instance != null) {
                                LatinIME.instance.commitText(text);
                            }
                        }
                    });
                }
            }
            break;
            case R.id.xa:// toolbar
                if (suggestionStripView != null && suggestionStripView.isStripShown()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        float dx = event.getX() - touchDownX;
                        float dy = event.getY() - touchDownY;
                        // Counts as a swipe up only when the move is more vertical than horizontal
                        // and goes more than 10 px up. Down at (100, 80), up at (104, 60): dx 4,
                        // dy -20, so the strip expands; a move of dy -8 does not.
                        if (Math.abs(dy) > Math.abs(dx) && dy < -10) {
                            KeyboardSwitcher.getInstance().triggerExpand(ExpandHost.ExpandTrigger.slide);
                        }
                    }
                }
                break;
        }
        // Returning true for every view consumes ACTION_DOWN, which the touch system needs before
        // it delivers the matching ACTION_UP used by both cases above.
        return true;
    }

    public void setMainKeyboardView(MainKeyboardView mainKeyboardView) {
        this.mainKeyboardView = mainKeyboardView;
    }
}
