/*
 * Shows a keyboard popup panel for speech input that feeds recognized text into the editor through
 * LatinIME. Each show wires the delete-key touch handler to the current keyboard action listener,
 * starts the speech SDK, and builds a recognizer client and a free-form recognition intent. The
 * SDK init callback then schedules a toggle that starts listening, and later taps on the voice
 * button toggle listening on and off. Recognizer callbacks drive the button animation and hint
 * texts, send partial results as composing text and commit the final top result. Dismissal removes
 * pending toggles, shuts the SDK down and logs how long the panel was open.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.InputSettings;
import com.app.config.FeatureFlags;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.emoji.DeleteKeyTouchListener;
import com.bralerix.inputmethod.keyboard.popup.BasePopup;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.Credentials;
import com.talvano.android.sdk.pub.TalvaNo;
import com.talvano.android.sdk.pub.TalvaNoSdk;
import com.talvano.android.sdk.pub.speech.SpeechRecognizer2;

import java.util.List;

public class VoiceInputView extends BasePopup implements RecognitionListener, View.OnClickListener, TalvaNoSdk.InitCallback {

    /** Setting (default preferences) for the speech server's base URL, host[:port]/path/. */
    public static final String KEY_SERVER = "voice_server_base_url";

    /**
     * Rebuilt on every show by initVoiceClient with this view as its listener; onCloseRequested
     * and cancelRunnable start and cancel sessions through it.
     */
    private SpeechRecognizer2 voiceClient;
    private View containerView;
    private TextView hintText, resultText;
    private DeleteKeyTouchListener touchHandler;
    /**
     * Uptime in ms set at the end of onShown; onDismissed subtracts it to report how long the
     * panel stayed open.
     */
    private long startTime;
    /**
     * Uptime of the last accepted voice-button click. It is seeded at show time, so taps within
     * the debounce window right after the panel opens are ignored.
     */
    protected long lastClickTime;
    private VoiceButton voiceButton;
    /**
     * Whether a listening session has been requested. onCloseRequested flips it and resetUi clears
     * it, so after any error or end of speech the next toggle takes the start branch.
     */
    protected boolean isListening = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fq;
    }

    @Override
    public void bindData(KeyboardPanelParams data) {

    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);

        containerView = findViewById(R.id.tf);

        View cancelButton = findViewById(R.id.th);
        View settingButton = findViewById(R.id.tg);
        cancelButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        voiceButton = (VoiceButton) findViewById(R.id.te);
        voiceButton.setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.tc);
        resultText = (TextView) findViewById(R.id.td);

        setDismissible(false);
        setShowAnimation(AnimationUtils.loadAnimation(context, R.anim.a1));
        setHideAnimation(AnimationUtils.loadAnimation(context, R.anim.a2));
    }

    @Override
    protected void onShown(ViewGroup keyboardViewGroup, View dummyOwnerView, KeyboardPanelParams panelParams) {
        super.onShown(keyboardViewGroup, dummyOwnerView, panelParams);

        // A fresh handler is made per show, bound to the container's context.
        touchHandler = new DeleteKeyTouchListener(containerView.getContext());
        // The touch handler state is read from LatinIME.instance.getKeyboardActionListener() on every show, so it follows the
        // current value.
        KeyboardActionListener newState = LatinIME.instance.getKeyboardActionListener();
        touchHandler.setActionListener(newState);
        containerView.setOnTouchListener(touchHandler);
        // onInitResult posts the first listening toggle with a 600 ms delay, so the client and
        // intent built in the next two lines exist before listening starts.
        TalvaNo.initialize(voiceButton.getContext(), this);
        initVoiceClient(voiceButton.getContext());
        buildRecognizerIntent(voiceButton.getContext());

        // Clears isListening so the toggle posted after SDK init turns listening on rather than
        // off.
        resetUi(false);

        StatsReporter.logEvent(voiceButton.getContext(), "layout_voice_box", "pop_show", "item");
        lastClickTime = SystemClock.uptimeMillis();

        // Replaces the idle hint that resetUi just set with the ready hint that resetHint also
        // shows.
        hintText.setText(hintText.getResources().getString(R.string.jg));
        resultText.setText("");
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns the panel to idle: clears the session flag, stops the button animation, shows either
     * the error text or an empty result, and restores the idle hint. Called on error, end of
     * speech and when listening is toggled off.
     */
    private void resetUi(boolean showError) {
        isListening = false;
        voiceButton.deactivate();
        if (showError) {
            resultText.setText(resultText.getResources().getString(R.string.jj));
        } else {
            resultText.setText("");
        }
        hintText.setText(hintText.getResources().getString(R.string.jh));
    }

    /**
     * Voice input is offered only on API 17 or later, when the current locale's language is "en", and
     * when the feature flag is on.
     */
    public static boolean isAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && InputSettings.getInstance().getCurrentLocale().getLanguage().equals("en") && FeatureFlags.voiceInputEnabled;
    }

    /**
     * The device id serves as the user id in the credentials, and the server base URL is read from
     * default preferences under KEY_SERVER, falling back to the built-in host when unset.
     */
    private void initVoiceClient(Context context) {
        String uid = EmojiUtils.getDeviceId(context);
        Credentials credentials = new Credentials("YOUR_TALVANO_APP_ID", uid);
        AuthUtil authUtil = new AuthUtil(credentials, PrefUtils.getString(context, KEY_SERVER, "asr.service.example/v4/"));
        authUtil.setReturnType("asrOutput");
        authUtil.setAppId("YOUR_TALVANO_APP_ID");
        authUtil.setClientName("Example Client");

        voiceClient = SpeechRecognizer2.create(context, authUtil);
        voiceClient.setListener(this);

    }

    private Intent recognizerIntent;

    /**
     * Partial results are requested so onPartialResults can stream composing text while the user
     * speaks; confidence scores are requested too.
     */
    private void buildRecognizerIntent(Context context) {
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_CONFIDENCE_SCORES, true);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The sound level is forwarded so the button can animate with the input volume.
        voiceButton.onLevelChanged(rmsdB);
    }

    @Override
    public void onBeginningOfSpeech() {
        voiceButton.activate();
        hintText.setText(hintText.getContext().getResources().getString(R.string.ji));
        resultText.setText("");
        // If speech begins while no session is requested, resetUi at once stops the animation just
        // started and restores the idle hint.
        if (!isListening) {
            resetUi(false);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.th:
                // Dismissing the popup runs onDismissed, which removes pending runnables and shuts
                // the SDK down.
                PopupManager.getInstance().dismissCurrent();
                voiceButton.deactivate();
                StatsReporter.logEvent(voiceButton.getContext(), "layout_voice_box", "click_cancel", "item");
                break;
            case R.id.tg:
                StatsReporter.logEvent(voiceButton.getContext(), "layout_voice_box", "click_setting", "item");
                break;
            case R.id.te:
                long currentClickTime = SystemClock.uptimeMillis();
                // 0.4 * 1500 gives a 600 ms debounce. With lastClickTime at 10000, a tap at 10450
                // (450 ms) is ignored and lastClickTime stays unchanged, while a tap at 10600 is
                // accepted.
                if (currentClickTime - lastClickTime >= 0.4 * 1500) {
                    lastClickTime = currentClickTime;
                    StatsReporter.logEvent(voiceButton.getContext(), "layout_voice_box", "click_voice", "item");

                    // onCloseRequested toggles listening; it is not limited to closing.
                    onCloseRequested();
                }
                break;
        }
    }

    @Override
    public void onEndOfSpeech() {
        voiceButton.deactivate();
        resetUi(false);
    }

    @Override
    public void onError(int error) {
        // Shows the error text; because isListening is cleared, the next tap starts a new session.
        resetUi(true);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        handleResults(partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION), true);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        resetHint();
    }

    /**
     * When turning on, the button animates even if the recognizer is unavailable. If
     * startListening throws, cancelRunnable runs 600 ms later to cancel and close the panel.
     * removeCallbacks comes first so only one cancel is ever pending.
     */
    protected void onCloseRequested() {
        // toggles voice input
        isListening = !isListening;
        if (isListening) {
            startAnimation();
            //start voice input
            if (SpeechRecognizer2.isAvailable(voiceButton.getContext())) {
                try {
                    voiceClient.startListening(recognizerIntent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    voiceButton.removeCallbacks(cancelRunnable);
                    voiceButton.postDelayed(cancelRunnable, 600);
                }
            }

        } else {
            resetUi(false);
            // Cancel is guarded by the same availability check as start, so it is only sent to a
            // client that could have started.
            if (SpeechRecognizer2.isAvailable(voiceButton.getContext())) {
                voiceClient.cancel();
            }
        }
    }

    /**
     * Posted once per show from onInitResult and removed in onDismissed, so a late toggle cannot
     * start listening after the panel closes.
     */
    protected Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            onCloseRequested();
        }
    };
    /**
     * Used only after startListening throws: it cancels the client and closes the panel.
     */
    protected Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            voiceClient.cancel();
            PopupManager.getInstance().dismissCurrent();
        }
    };

    @Override
    public void onInitResult(int code) {
        // The result code is not checked, so listening is toggled on 600 ms later on the view's UI
        // thread whatever the init outcome.
        voiceButton.postDelayed(toggleRunnable, 600);
    }

    @Override
    public void onResults(Bundle results) {
        handleResults(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION), false);
    }

    protected void startAnimation() {
        voiceButton.activate();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Removing both runnables keeps a delayed toggle or cancel from running against a
        // dismissed panel.
        voiceButton.removeCallbacks(toggleRunnable);
        voiceButton.removeCallbacks(cancelRunnable);
        TalvaNo.shutdown();
        Analytics.Extra extra = Analytics.newExtra();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        extra.putExtra("duration", String.valueOf(elapsed));
        StatsReporter.logEvent(voiceButton.getContext(), "layout_voice_box", "pop_dismiss", "item", extra);
        VoiceInputStats.getInstance().commitWord();
    }

    /**
     * Only the first, top-ranked candidate is used. A null or empty list is ignored, so the editor
     * and UI stay as they were.
     */
    private void handleResults(List<String> results, boolean partial) {
        if (results == null || results.isEmpty()) {
            return;
        }

        if (partial) {
            // Each partial result replaces the previous composing region, and newCursorPosition 1
            // puts the cursor just after the text.
            LatinIME.instance.inputHandler.connection.setComposingText(results.get(0), 1);
        } else {
            String winningResult = results.get(0);
            if (!TextUtils.isEmpty(winningResult)) {
                // The stats baseline is taken before the commit and the word is started after it,
                // so VoiceInputStats brackets exactly the committed text.
                VoiceInputStats.getInstance().snapshotBaseline();
                LatinIME.instance.commitText(winningResult);
                VoiceInputStats.getInstance().startWord(winningResult, "");
            }
        }
    }

    protected void resetHint() {
        hintText.setText(hintText.getResources().getString(R.string.jg));
        resultText.setText("");
    }
}
