/*
 * Builds and shows the keyboard's popup windows: a skin-tone picker for an emoji key, a one-line
 * hint bar, a server-driven update notice and a download prompt. Each popup is held in one of
 * three static fields. dismissAll closes all three, and most show methods call it first, so
 * normally only one is on screen. The skin-tone picker tags every cell with an EmojiViewTag and
 * hands clicks to the caller's listener. loadUpdateTips fetches tips asynchronously and passes the
 * result to showUpdateTipPopup. cancelUpdateRequest stops that fetch if it is still running.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.utils.KeyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.DailyCheck;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateTip;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.request.RequestManager;
import com.bralerix.util.EmojiPopupPrefs;
import com.bralerix.util.IntentUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 键盘面板里使用到的各种popup的助手类。
 *
 */
public class EmojiPopups {

    /**
     * Cleared by its dismiss listener and by dismissAll, so a non-null value means the picker was
     * created and not yet torn down.
     */
    private static PopupWindow emojiPopup = null;
    /**
     * Has no dismiss listener, so after the user closes it the field keeps the closed window until
     * dismissAll runs.
     */
    private static PopupWindow updateTipPopup;
    /**
     * Shared by the hint popup and the download prompt; showing either one replaces the other in
     * this field.
     */
    private static PopupWindow infoPopup = null;

    /**
     * Kept so cancelUpdateRequest can reach the request started by loadUpdateTips.
     */
    private static Call<ResultData<UpdateTipList>> updateTipCall;

    /**
     * Code points whose index findEmojiIndex reports; a key whose code point is absent gets -1.
     */
    public static final int[] emojiCodePoints = {
            0x261D,
            0x270A, 0x270B, 0x270C,
            0x1F3C3,
            0x1F3C4,
            0x1F3C7,
            0x1F3CA,
            0x1F4AA,
            0x1F6A3,
            0x1F6B4,
            0x1F6B5,
            0x1F6B6,
            0x1F6C0,
            0x1F44A, 0x1F44B, 0x1F44C,
            0x1F44D,
            0x1F44E, 0x1F44F, 0x1F46E, 0x1F47C, 0x1F64B, 0x1F64C,
            0x1F64D,
            0x1F64E, 0x1F64F, 0x1F385, 0x1F442, 0x1F443, 0x1F446,
            0x1F447,
            0x1F448, 0x1F449, 0x1F450, 0x1F466, 0x1F467, 0x1F468,
            0x1F469,
            0x1F471, 0x1F472, 0x1F473, 0x1F474, 0x1F475, 0x1F476,
            0x1F477,
            0x1F478, 0x1F481, 0x1F482, 0x1F483, 0x1F485, 0x1F486,
            0x1F487,
            0x1F645,
            0x1F646,
            0x1F647,
            0x1F3CB,
            0x1F590,
            0x1F595,
            0x1F918,
            0x26F9,
            0x270D,
            0x1F938,
            0x1F93C,
            0x1F93D,
            0x1F93E,
            0x1F939,
            0x1F934,
            0x1F575,
            0x1F936,
            0x1F470,
            0x1F935,
            0x1F937,
            0x1F926,
            0x1F930,
            0x1F57A,
            0x1F933,
            0x1F91E,
            0x1F596,
            0x1F919,
            0x1F91B,
            0x1F91C,
            0x1F91A,
            0x1F91D
    };


    /**
     * Index 0 is only the value tagged on the plain (default) cell and is never appended to text
     * or resource names. Indices 1 to 5 line up with toneModifierViewIds 1 to 5 in buildPopupView.
     */
    public static final int[] skinToneModifiers = {
            0x1F3FA,
            0x1F3FB,
            0x1F3FC,
            0x1F3FD,
            0x1F3FE,
            0x1F3FF,
    };

    /**
     * Linear scan that returns the first matching index, or -1 when the code point is not in
     * emojiCodePoints.
     */
    public static int findEmojiIndex(int codePoint) {
        for (int i = 0; i < emojiCodePoints.length; i++) {
            if (emojiCodePoints[i] == codePoint) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inflates the picker: one plain cell (R.id.vf) plus five cells, each combining the base emoji
     * with skinToneModifiers[i]. labelMode or textMode selects the text layout and draws
     * characters; otherwise the image layout draws drawables from
     * SettingsManager.emojiStyleContext. popUpDismissHeight is the key height and sets the text
     * size.
     */
    private static View buildPopupView(final Context context, int primaryCodePoint, View parentView, View.OnClickListener clickListener, boolean labelMode, int popUpDismissHeight, boolean textMode) {
        int resId;
        int[] toneModifierViewIds = {
                R.id.vf,    //default
                R.id.vg,
                R.id.vh,
                R.id.vi,
                R.id.vj,
                R.id.vk
        };
        String emojiLabel = "";
        int defaultDrawableId = 0;

        // The image layout is used only when both labelMode and textMode are false; every other
        // combination uses the text layout.
        View rootView = View.inflate(context, !labelMode && !textMode ? R.layout.h5 : R.layout.h7, null);
        if (labelMode || textMode) {
            emojiLabel = KeyUtils.codePointToString(primaryCodePoint);
        }

        // Glyphs fill 55% of the key height, e.g. a 100 px key gives 55 px text.
        float emojiTextSize = 0.55F * popUpDismissHeight;

        if (labelMode || textMode) {
            ((TextView) rootView.findViewById(R.id.vf)).setText(emojiLabel);
            ((TextView) rootView.findViewById(R.id.vf)).setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiTextSize);
            ((TextView) rootView.findViewById(R.id.vf)).setTextColor(0xff000000);
        } else {
            // Image mode looks the drawable up by name in the style package's resources. A resId
            // of 0 means no such drawable.
            String name = CodeUtils.getEmojiResourceName(primaryCodePoint, SettingsManager.emojiStylePackage);

            resId = SettingsManager.emojiStyleContext.getResources().getIdentifier(name, "drawable", SettingsManager.emojiStyleContext.getPackageName());
            if (resId != 0) {
                ((ImageView) rootView.findViewById(R.id.vf)).setImageDrawable(SettingsManager.emojiStyleContext.getResources().getDrawable(resId));
                // Remembered so that tone cells lacking their own drawable can reuse the plain
                // image.
                defaultDrawableId = resId;
            } else {
                ((ImageView) rootView.findViewById(R.id.vf)).setImageDrawable(null);
            }
        }
        // The plain cell is tagged with skinToneModifiers[0] as its tone; in text mode its
        // drawable id stays 0.
        EmojiViewTag emojiViewTag = new EmojiViewTag(primaryCodePoint, 0x1F3FA, defaultDrawableId, parentView, textMode);
        rootView.findViewById(R.id.vf).setTag(emojiViewTag);
        rootView.findViewById(R.id.vf).setOnClickListener(clickListener);

        // Starts at 1 because index 0 is the plain cell already filled above.
        for (int i = 1; i < toneModifierViewIds.length; i++) {
            int sm = skinToneModifiers[i];
            resId = 0;
            if (labelMode || textMode) {
                ((TextView) rootView.findViewById(toneModifierViewIds[i])).setText(emojiLabel + KeyUtils.codePointToString(sm));
                ((TextView) rootView.findViewById(toneModifierViewIds[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiTextSize);
                ((TextView) rootView.findViewById(toneModifierViewIds[i])).setTextColor(0xff000000);
            } else {
                // The tone drawable name is the base name plus "_" and the lowercase hex of the
                // modifier. For 0x1F3FB the suffix is "_1f3fb".
                String name = CodeUtils.getEmojiResourceName(primaryCodePoint, SettingsManager.emojiStylePackage) + "_" + Integer.toHexString(sm);
                resId = SettingsManager.emojiStyleContext.getResources().getIdentifier(name, "drawable", SettingsManager.emojiStyleContext.getPackageName());
                if (resId == 0) {
                    // Falls back to the base drawable; if that was missing too, resId stays 0 and
                    // the cell is cleared below.
                    resId = defaultDrawableId;
                }

                if (resId != 0) {
                    ((ImageView) rootView.findViewById(toneModifierViewIds[i])).setImageDrawable(SettingsManager.emojiStyleContext.getResources().getDrawable(resId));
                } else {
                    ((ImageView) rootView.findViewById(toneModifierViewIds[i])).setImageDrawable(null);
                }
            }
            // Each cell gets its own tag, so the shared clickListener can tell the cells apart
            // through getTag().
            emojiViewTag = new EmojiViewTag(primaryCodePoint, sm, resId, parentView, textMode);
            rootView.findViewById(toneModifierViewIds[i]).setTag(emojiViewTag);
            rootView.findViewById(toneModifierViewIds[i]).setOnClickListener(clickListener);
        }

        return rootView;
    }

    /**
     * Dismisses only windows that are showing, and nulls all three fields either way, so calling
     * it twice is harmless.
     */
    public static void dismissAll() {
        if (emojiPopup != null) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            }
            emojiPopup = null;
        }

        if (infoPopup != null) {
            if (infoPopup.isShowing()){
                infoPopup.dismiss();
            }
            infoPopup = null;
        }

        if (updateTipPopup != null){
            if (updateTipPopup.isShowing()){
                updateTipPopup.dismiss();
            }
            updateTipPopup = null;
        }
    }

    /**
     * Shows the picker for the pressed key view. It is sized from that view, so the view must
     * already be laid out; a width or height of 0 gives an empty window. The clause ordering in
     * the condition decides which combinations of style context, view type and mode pass.
     */
    public static void showSkinTonePopup(final Context context, final View view, int primaryCodePoint, View.OnClickListener clickListener, boolean labelMode, boolean textMode) {
        if (SettingsManager.emojiStyleContext != null && view instanceof ImageView || labelMode && view instanceof TextView || textMode) {
            int width = view.getWidth();
            int height = view.getHeight();

            View rootView = buildPopupView(context, primaryCodePoint, view, clickListener, labelMode, height, textMode);

            // Five key widths wide and one key tall.
            emojiPopup = new PopupWindow(rootView, width * 5, height);
            emojiPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // The empty background lets the window react to outside touches, which
            // setOutsideTouchable relies on.
            emojiPopup.setBackgroundDrawable(new BitmapDrawable());
            emojiPopup.setOutsideTouchable(true);
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    emojiPopup = null;
                    System.gc();
                }
            });

            int[] sourceLoc = new int[2];
            view.getLocationInWindow(sourceLoc);
            // Shifts the popup 1.8 key widths left and 0.8 key heights up from the key. For a
            // 100x120 key at window position (300, 500), it opens at (120, 404).
            emojiPopup.showAtLocation(view, Gravity.NO_GRAVITY, (int) (sourceLoc[0] - 1.8 * view.getWidth()), (int) (sourceLoc[1] - 0.8 * view.getHeight()));
            StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_emoji", "emoji_popup", "show");
        }
    }

    /**
     * Shows a hint bar over the given view, matching its height. Any tap on the bar closes every
     * popup through dismissAll.
     */
    public static void showHintPopup(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }

        dismissAll();

        final Context context = view.getContext();

        View rootView = View.inflate(view.getContext(), R.layout.h6, null);

        TextView textView = (TextView) rootView.findViewById(R.id.bo);
        if ("en".equals(Locale.getDefault().getLanguage())) {
            // Only the English string gets the styled span, because the offsets 8 to 18 assume
            // that string's wording. The string must be at least 18 characters long, or setSpan
            // throws.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(context.getString(R.string.dl));
            spannableStringBuilder.setSpan(new TextAppearanceSpan(view.getContext(), R.style.et), 8, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else {
            textView.setText(R.string.dl);
        }


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });

        // Full window width, anchor height, placed at the anchor's top-left corner, so the bar
        // covers the anchor.
        infoPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, view.getHeight());
        infoPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        infoPopup.setBackgroundDrawable(new BitmapDrawable());
        infoPopup.setOutsideTouchable(true);

        int[] sourceLoc = new int[2];

        view.getLocationInWindow(sourceLoc);
        infoPopup.showAtLocation(view, Gravity.NO_GRAVITY, sourceLoc[0], sourceLoc[1]);

        // Set after showing, which still works because dismissal only happens later.
        infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                infoPopup = null;
            }
        });
    }

    /**
     * Cancels only a request that has been enqueued and not yet cancelled. With no request
     * started, this does nothing.
     */
    public static void cancelUpdateRequest(){
        if (updateTipCall != null && updateTipCall.isExecuted() && !updateTipCall.isCanceled()) {
            updateTipCall.cancel();
        }
    }

    /**
     * Enqueues the request asynchronously. The anchor is captured for the callback, which may run
     * after the anchor has left the screen.
     */
    public static void loadUpdateTips(final View anchor) {
        if (anchor == null || anchor.getContext() == null) {
            return;
        }

        updateTipCall = RequestManager.getInstance().getApi().getUpdateTips();
        updateTipCall.enqueue(new RequestManager.RequestCallback<ResultData<UpdateTipList>>() {
            @Override
            public void onSuccess(Response<ResultData<UpdateTipList>> response, ResultData<UpdateTipList> data) {
                // showUpdateTipPopup rechecks the anchor, because the response can arrive after
                // the keyboard has been hidden.
                showUpdateTipPopup(anchor, data.data.updateList);
            }

            @Override
            public void onFailure(Response<ResultData<UpdateTipList>> response, String errorMsg) {
            }

            @Override
            public void onError(Response<ResultData<UpdateTipList>> response, RequestManager.Error error, String errorMsg) {
                // Errors go to the RequestCallback base class; failures and network errors are
                // ignored, so no popup is shown.
                super.onError(response, error, errorMsg);
            }

            @Override
            public void onNetworkError(IOException e) {
            }
        });
    }

    /**
     * Shows the first tip whose position is 2 and ignores the rest. It returns without effect when
     * the list is empty, no tip matches, or the anchor is hidden or detached from a window.
     */
    private static void showUpdateTipPopup(final View anchor, List<UpdateTip> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        if (anchor == null || anchor.getVisibility() != View.VISIBLE || anchor.getWindowToken() == null) {
            return;
        }

        UpdateTip type = null;
        for (UpdateTip updateTip : data) {
            if (updateTip != null && updateTip.position == 2) {
                type = updateTip;
                break;
            }
        }

        if (type == null) {
            return;
        }

        dismissAll();

        final Context context = anchor.getContext();
        // A tip of type 2 shows a banner image; every other type shows title and content text.
        final boolean isBanner = type.type == 2;
        //初始化
        View rootView = View.inflate(context, R.layout.bx, null);
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.k0);

        //按钮
        AppCompatTextView latter = (AppCompatTextView) rootView.findViewById(R.id.lv);
        AppCompatTextView upgrade = (AppCompatTextView) rootView.findViewById(R.id.lw);

        //弹窗中央部分
        if (isBanner) {
            AppCompatImageView bannerView = (AppCompatImageView) rootView.findViewById(R.id.fz);
            bannerView.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.iu);
            progressBar.setVisibility(View.VISIBLE);

            // The banner loads asynchronously and is cached on disk. MyGlideListener hides the
            // progress bar when loading succeeds or fails.
            Glide
                    .with(bannerView.getContext())
                    .load(type.banner)
                    .placeholder(R.drawable.uw)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.cj)
                    .listener(new MyGlideListener(progressBar))
                    .into(bannerView);
        } else {
            AppCompatTextView header = (AppCompatTextView) rootView.findViewById(R.id.g3);
            AppCompatTextView content = (AppCompatTextView) rootView.findViewById(R.id.ik);
            header.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            header.setText(type.title);
            content.setText(type.content);
        }

        // Later logs an event, upgrade opens the store page and logs, and taps anywhere else in
        // the body just close. The isShowing check ignores taps that arrive after the window has
        // closed.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateTipPopup != null && updateTipPopup.isShowing()){
                    switch (v.getId()) {
                        case R.id.lv:
                            StatsReporter.logEvent(context, "keyboard_pop_up", "later", "item");
                            break;
                        case R.id.lw:
                            IntentUtils.openStorePage(context, "https://play.google.com/store/apps/details?id=com.qisiemoji.inputmethod&referrer=utm_source%3Dkeyboard_emoji");
                            StatsReporter.logEvent(context, "keyboard_pop_up", "update", "item");
                            break;
                        default:
                            break;
                    }
                    updateTipPopup.dismiss();
                }
            }
        };

        //设置点击事件
        ll.setOnClickListener(onClickListener);
        latter.setOnClickListener(onClickListener);
        upgrade.setOnClickListener(onClickListener);

        // Unlike the other popups, no background drawable is set here.
        updateTipPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, anchor.getHeight());
        updateTipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        updateTipPopup.setOutsideTouchable(true);

        int[] sourceLoc = new int[2];

        anchor.getLocationInWindow(sourceLoc);
        updateTipPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, sourceLoc[0], sourceLoc[1]);
        // Records the check only after the popup is actually shown, so the early returns above
        // leave it unrecorded.
        DailyCheck.saveCheckedDate(1);
        StatsReporter.logEvent(context, "keyboard_pop_up", "show", "page");
    }

    /**
     * Shows a download prompt over the anchor, sharing infoPopup with the hint bar. Download opens
     * the store page for that package, later logs an event, and every tap closes the prompt.
     */
    public static void showWhatsappPopup(final View anchor) {
        if (anchor == null || anchor.getVisibility() != View.VISIBLE || anchor.getWindowToken() == null) {
            return;
        }

        dismissAll();

        final Context context = anchor.getContext();
        StatsReporter.logEvent(context, "whatsapp_new_emoji_popup", "show", "item");
        View rootView = View.inflate(context, R.layout.h3, null);
        View contentView = rootView.findViewById(R.id.k0);
        AppCompatTextView download = (AppCompatTextView) rootView.findViewById(R.id.vc);
        AppCompatTextView later = (AppCompatTextView) rootView.findViewById(R.id.vb);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoPopup != null && infoPopup.isShowing()) {
                    switch (v.getId()) {
                        case R.id.vc:
                            IntentUtils.openStorePage(v.getContext(), "com.ikeyboard.emoji.emojione");
                            StatsReporter.logEvent(context, "whatsapp_new_emoji_popup", "download", "item");
                            break;
                        case R.id.vb:
                            StatsReporter.logEvent(context, "whatsapp_new_emoji_popup", "later", "item");
                            break;
                        default:
                            break;
                    }
                    infoPopup.dismiss();
                }
            }
        };

        contentView.setOnClickListener(onClickListener);
        download.setOnClickListener(onClickListener);
        later.setOnClickListener(onClickListener);

        infoPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, anchor.getHeight());
        infoPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        infoPopup.setOutsideTouchable(true);

        int[] sourceLoc = new int[2];
        anchor.getLocationInWindow(sourceLoc);
        infoPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, sourceLoc[0], sourceLoc[1]);

        // Tracks at most two showings: the first show clears the first-time flag and marks the
        // first showing. A later show marks the second showing once, and later shows change
        // nothing.
        if(EmojiPopupPrefs.isFirstTime()){
            EmojiPopupPrefs.setFirstTime(false);
            EmojiPopupPrefs.markFirstShown();
        }else if(!EmojiPopupPrefs.isShownAgain()){
            EmojiPopupPrefs.markShownAgain();
        }

        infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                infoPopup = null;
            }
        });
    }

    /**
     * Hides the progress bar when the banner load ends, whether it succeeded or failed.
     */
    private static class MyGlideListener implements RequestListener<String, GlideDrawable> {

        ProgressBar progressBar;

        MyGlideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            // Returning false leaves Glide's default handling in place, so the error drawable is
            // still applied.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                isFromMemoryCache, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            // Returning false lets Glide set the loaded drawable on the banner view itself.
            return false;
        }
    }
}
