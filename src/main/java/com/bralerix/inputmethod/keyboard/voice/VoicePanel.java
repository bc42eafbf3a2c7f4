/*
 * Base popup for voice input. onInflated wires the cancel, settings and voice buttons and builds
 * the recognizer through the subclass's createRecognizer. Each show attaches a touch handler to
 * the root, reinitializes the recognizer, starts listening unless it is busy, and logs. Dismissal
 * releases the recognizer, logs how long the panel was open, and commits any word VoiceInputStats
 * is tracking. Subclasses supply only the recognizer and the stats name.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.popup.BasePopup;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.speech.recognizer.api.RecognizerListener;
import com.speech.recognizer.api.SpeechRecognizer2;

public abstract class VoicePanel extends BasePopup implements View.OnClickListener, RecognizerListener {

    private VoiceButton voiceButton;
    private TextView titleView, subtitleView;
    private View rootView;
    /**
     * Uptime in milliseconds at show time, used for the duration reported on dismissal; uptime
     * does not jump when the wall clock changes.
     */
    private long startTime;

    private SpeechRecognizer2 recognizer;
    private VoiceEmojiView touchHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.fq;
    }

    @Override
    public void bindData(KeyboardPanelParams params) {
    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);
        rootView = findViewById(R.id.tf);
        View cancel = findViewById(R.id.th);
        View setting = findViewById(R.id.tg);
        cancel.setOnClickListener(this);
        setting.setOnClickListener(this);
        voiceButton = (VoiceButton) findViewById(R.id.te);
        voiceButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tc);
        subtitleView = (TextView) findViewById(R.id.td);
        // The panel is not dismissible, so it is closed through the cancel button or by other
        // popup management.
        setDismissible(false);
        setShowAnimation(AnimationUtils.loadAnimation(context, R.anim.a1));
        setHideAnimation(AnimationUtils.loadAnimation(context, R.anim.a2));
        // Called during inflation, so a subclass's createRecognizer must not depend on state it
        // sets up later.
        recognizer = createRecognizer();
        recognizer.init(context);
        recognizer.setListener(this);
    }

    abstract SpeechRecognizer2 createRecognizer();

    @Override
    protected void onShown(ViewGroup parent, View view, KeyboardPanelParams params) {
        super.onShown(parent, view, params);
        // A new touch handler is created on each show, and it forwards actions to the IME's
        // current keyboard action listener.
        touchHandler = new VoiceEmojiView(rootView.getContext());
        touchHandler.setActionListener(LatinIME.instance.getKeyboardActionListener());
        rootView.setOnTouchListener(touchHandler);
        // Initialized again on each show because onDismissed releases the recognizer.
        recognizer.init(view.getContext());
        if (!recognizer.isProcessing()) {
            recognizer.startListening();
        }
        startTime = SystemClock.uptimeMillis();
        StatsReporter.logEvent(voiceButton.getContext(), getStatsName(),
                "pop_show",
                "item");
    }

    abstract String getStatsName();

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Releases the recognizer before logging; the next onShown initializes it again.
        recognizer.release();
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("duration", String.valueOf(SystemClock.uptimeMillis() - startTime));
        StatsReporter.logEvent(voiceButton.getContext(), getStatsName(),
                "pop_dismiss",
                "item",
                extra);
        // Ends any word still being tracked so its deletions count toward the session totals.
        VoiceInputStats.getInstance().commitWord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.te: {
                StatsReporter.logEvent(voiceButton.getContext(), getStatsName(),
                        "click_voice",
                        "item");
                // The voice button toggles listening: a tap while the recognizer is processing
                // does nothing, a tap while listening stops it, and otherwise listening starts.
                if (recognizer.isProcessing()) {
                    break;
                }
                if (recognizer.isListening()) {
                    recognizer.stopListening();
                    break;
                }
                recognizer.startListening();
                break;
            }
            // The settings button only logs a click here.
            case R.id.tg:
                StatsReporter.logEvent(voiceButton.getContext(), getStatsName(),
                        "click_setting",
                        "item");
                break;
            case R.id.th:
                // Cancel dismisses the current popup and resets the button's colors; onDismissed
                // then releases the recognizer.
                PopupManager.getInstance().dismissCurrent();
                voiceButton.deactivate();
                StatsReporter.logEvent(voiceButton.getContext(), getStatsName(),
                        "click_cancel",
                        "item");
                break;
        }
    }

}
