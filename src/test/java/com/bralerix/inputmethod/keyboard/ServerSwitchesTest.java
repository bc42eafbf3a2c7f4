package com.bralerix.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardRunner;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.keyboard.dango.DangoDictionary;
import com.bralerix.inputmethod.keyboard.dango.DangoIconView;
import com.bralerix.request.RequestManager;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ContentServer;

/** The switches of the data server's answer, through a keyboard of a new process. */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchesTest {
    private static final String PIZZA = "\uD83C\uDF55";

    /**
     * The answer to the agent's first post switches Dango and browser navigation on; the next
     * session fetches their dictionaries (the start-up's check asked for neither), and the sentence
     * typed brings its emoji, which a pick from the popup commits.
     */
    @Test
    public void serverSwitchesBringDangoEmojiAndTheNavigationDictionary() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        try {
            RequestManager.setBaseUrl(server.getBaseUrl());
            DataAgent.setServerUrl(server.getBaseUrl());
            PackageInfo app = new PackageInfo();
            app.packageName = "com.android.mms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            KeyboardRunner keyboard = new KeyboardRunner(app.packageName, InputType.TYPE_CLASS_TEXT);
            // Shown below the editor, as the keyboard's own window would show it.
            ((ViewGroup) keyboard.input.getParent()).removeView(keyboard.input);
            ((android.app.Activity) keyboard.editor.getContext()).addContentView(keyboard.input,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            waitFor(() -> DataAgent.isFeatureEnabled(keyboard.ime, "keyboard_dango"));
            keyboard.ime.onStartInputView(keyboard.ime.getCurrentInputEditorInfo(), true);
            waitFor(() -> ((DangoDictionary) keyboard.ime.emojiDictionary).isReady());
            File navigation = new File(new File(keyboard.ime.getFilesDir(), "dict"), "4_0_en_US_1");
            waitFor(() -> navigation.length() == 1214);
            for (char c : "i love pizza ".toCharArray()) {
                keyboard.ime.onCodeInput(c, -1, -1, false);
            }
            waitFor(() -> find(keyboard.input, DangoIconView.class) != null);
            find(keyboard.input, DangoIconView.class).performClick();
            waitFor(() -> find(keyboard.input.findViewById(R.id.dango_emojis), TextView.class) != null);
            find(keyboard.input.findViewById(R.id.dango_emojis), TextView.class).performClick();
            assertEquals("i love pizza " + PIZZA, keyboard.ime.getEditorText());
        } finally {
            RequestManager.setBaseUrl(null);
            DataAgent.setServerUrl(null);
            server.stop();
        }
    }

    /** A shown view of the given kind showing the pizza, or null. */
    private static View find(View view, Class<? extends TextView> kind) {
        if (kind.isInstance(view) && view.isShown() && PIZZA.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until what holds, for up to 10 s. */
    private static void waitFor(java.util.function.BooleanSupplier what) throws InterruptedException {
        for (int i = 0; i < 200 && !what.getAsBoolean(); i++) {
            KeyboardRunner.idle(50);
            Thread.sleep(50);
        }
        if (!what.getAsBoolean()) throw new AssertionError("timed out");
    }
}
