/*
 * Tests the voice panel from end to end against a local SpeechServer. setUp grants microphone
 * permission, stores the server URL under VoiceInputView.KEY_SERVER and attaches a LatinIME input
 * view beside a focused EditText. speak opens the keyboard menu, picks its second tab and clicks
 * the item labelled R.string.la. It then alternates feeding a WavMicrophone built from the words
 * with short looper runs. Along the way it records each distinct composing text in composing and
 * each change of the panel's R.id.td text in shown. tearDown dismisses the popup, lets it settle,
 * then shuts down the TalvaNo SDK and the server.
 */
package com.bralerix.inputmethod.keyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.kikatech.ime.indian.R;
import com.talvano.android.sdk.pub.TalvaNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import speech.SpeechServer;
import speech.ToneVoice;
import speech.WavMicrophone;

/** The keyboard's voice key opens the voice panel, which types what the speech server hears. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoiceInputViewTest {
    private SpeechServer server;
    private LatinIME ime;
    private EditText editor;
    /** The composing texts the editor showed, in order. */
    private final List<String> composing = new ArrayList<>();
    /** The texts the panel's result line showed, in order. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SpeechServer.launch();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lets the recording path pass its RECORD_AUDIO permission check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // commit() writes synchronously, so the URL is stored before the panel reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(VoiceInputView.KEY_SERVER, server.baseUrl()).commit();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.setupService(LatinIME.class);
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        // the keys go into a shown window (the activity's here), so the panel's views are attached
        ((ViewGroup) input.getParent()).removeView(input);
        // A fixed size in pixels gives the panel's views a non-zero layout.
        activity.addContentView(input, new ViewGroup.LayoutParams(1080, 1200));
        EditorInfo info = new EditorInfo();
        info.packageName = activity.getPackageName();
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        PopupManager.getInstance().dismissCurrent();
        // Gives anything the dismissal posts, up to 400 ms ahead, time to run before the SDK and
        // server go away.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        TalvaNo.shutdown();
        server.shutdown();
    }

    @Test
    public void voiceKeyTypesWhatIsSpoken() throws Exception {
        speak("hello world");
        // The first composing snapshot is the partial "hello". At the end the composing span is
        // gone (-1), so the full text is committed.
        assertEquals("hello", composing.get(0));
        assertEquals("hello world", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        // The next utterance goes a space after the first (one test: a later test's panel keeps this one's server).
        PopupManager.getInstance().dismissCurrent();
        speak("see you soon");
        assertEquals("hello world see you soon", editor.getText().toString());
    }

    @Test
    public void serverDownShowsTheErrorText() throws Exception {
        // With the server down, nothing is typed and the result line must show the R.string.jj
        // text.
        server.shutdown();
        speak("hello");
        assertEquals("", editor.getText().toString());
        assertTrue(shown.contains(editor.getContext().getString(R.string.jj)));
    }

    /** Taps the menu's voice item (it sends the voice key, code -7) and speaks into the microphone. */
    private void speak(String words) throws Exception {
        WavMicrophone mic = new WavMicrophone(ToneVoice.speak(words));
        // Only composing is reset per utterance; shown keeps growing across calls.
        composing.clear();
        KeyboardSwitcher.getInstance().showMenu();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Tab 1 is the settings tab.
        tabs(editor.getRootView()).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; get(0)
        // throws if none matched.
        editor.getRootView().findViewsWithText(found, editor.getContext().getString(R.string.la), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        assertTrue(PopupManager.getInstance().isShowing(VoiceInputView.class));
        ((TextView) KeyboardSwitcher.getInstance().getKeyboardContainer().findViewById(R.id.td))
                .addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
                    public void onTextChanged(CharSequence t, int a, int b, int c) { }
                    public void afterTextChanged(Editable t) { shown.add(t.toString()); }
                });
        String error = editor.getContext().getString(R.string.jj);
        // Up to 600 rounds of a 40 ms looper run and a 40 ms sleep, about 48 s, ending early once
        // the error text has been shown.
        for (int i = 0; i < 600 && !shown.contains(error); i++) {
            // Audio is fed only while the server reports a stream open.
            if (server.isStreaming()) mic.tick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            Editable text = editor.getText();
            int start = BaseInputConnection.getComposingSpanStart(text);
            if (start >= 0) {
                String part = text.subSequence(start, BaseInputConnection.getComposingSpanEnd(text)).toString();
                if (composing.isEmpty() || !composing.get(composing.size() - 1).equals(part)) composing.add(part);
            } else if (text.length() > 0 && !composing.isEmpty()) {
                return;
            }
            Thread.sleep(40);
        }
    }

    /** The menu's tab strip: keyboard, settings, account. */
    private static TabLayout tabs(View v) {
        // Depth-first search returning the first TabLayout found, or null.
        if (v instanceof TabLayout) return (TabLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TabLayout t = tabs(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }
}
