/*
 * Drives the keyboard service under Robolectric the way its host would, then types into an
 * EditText by dispatching touch events at key centres. setUp creates an activity with a focused
 * editor, starts the service, connects the editor's input connection and lays out the input view.
 * tap finds a key on the current main keyboard view and sends a down and an up, with the main
 * looper advanced between them; settle then drains pending work so the editor text and suggestion
 * strip can be checked. Other test classes in this package create an instance, call setUp
 * themselves and use the ime and editor fields directly.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard service started by its host, typing into an EditText through key touches. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    /**
     * Left package-private so other tests here can read the started service's language,
     * dictionaries and handlers.
     */
    LatinIME ime;
    EditText editor;

    /** The host's calls: create the service and its view, connect the focused editor, show the view. */
    @Before
    public void setUp() {
        // setup takes the activity through its start-up lifecycle, so the editor sits in a resumed
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        // CAP_SENTENCES is what capitalises the first typed letter in the assertions, e.g. "hi
        // there" becomes "Hi there".
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // IME_ACTION_SEARCH is the action that enterRunsTheEditorsAction expects the enter key to
        // send.
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.setupService(LatinIME.class);
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the editor's input type and IME options, so the
        // service sees the flags set above.
        InputConnection ic = editor.onCreateInputConnection(info);
        // The host normally fills in the package name itself, so it is copied from the activity
        // here.
        info.packageName = activity.getPackageName();
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).startInput(ic, info);
        // restarting is false for this first start on the field; restart() below passes true.
        ime.onStartInputView(info, false);
        // Touches go to the laid-out view, so it must be measured and placed before the first tap.
        layout(input);
        // Runs what start-up posted to the main looper, so each test begins with a settled
        // keyboard.
        idle();
    }

    /** Lays the input view out across the screen, as its window would. */
    static void layout(View input) {
        // Width is pinned to the display width and height is left unspecified, so the view chooses
        // its own height.
        input.measure(View.MeasureSpec.makeMeasureSpec(input.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
    }

    /**
     * Runs every task due now on the paused main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The centre of the key (its lower- or upper-case form). */
    static float[] centre(int code) {
        // The view currently shown, so lookups follow layout switches such as the symbols page.
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        Key2 key = view.getKeyboard().getKey(code);
        // A letter may be found only under its upper-case code while a capitalised layout is
        // shown, e.g. 'h' at the start of the field is found as 'H'. A key missing in both forms
        // makes the next line throw NullPointerException.
        if (key == null) key = view.getKeyboard().getKey(Character.toUpperCase(code));
        // Left edge plus half the width, e.g. a key at x 100 with width 80 gives 140.
        return new float[] {key.getX() + key.getWidth() / 2f, key.getY() + key.getHeight() / 2f};
    }

    /** Touches the key for holdMs. */
    void tap(int code, long holdMs) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        float x = centre(code)[0], y = centre(code)[1];
        // Down and up share the down time t; the up's event time is t + holdMs, so the view sees a
        // press that lasted holdMs.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing looper time by the hold lets timed messages fire: a 1000 ms shift press locks
        // caps where a 30 ms one does not.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Lets the strip update run and waits for the suggestion worker's answer (message 17). */
    void settle() {
        // 150 ms of looper time lets the delayed strip update run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        // Then polls real time, at most 300 steps of 10 ms (about 3 s), while message 18 is still
        // queued; looper time alone cannot bring an answer produced on another thread. Hitting the
        // limit does not fail the test.
        for (int i = 0; i < 300 && ime.uiHandler.hasMessages(18); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted back while the loop was waiting.
        idle();
    }

    void type(String text) {
        // Each character is tapped by its own char code for 30 ms, so ' ' and '\n' have to match
        // key codes too.
        for (char c : text.toCharArray()) tap(c, 30);
    }

    String text() {
        return editor.getText().toString();
    }

    /** The host starts input on the editor again (after its input type changed, or for the same field). */
    void restart() {
        // A fresh EditorInfo picks up input type or options changed on the editor since the last
        // start.
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        info.packageName = editor.getContext().getPackageName();
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).restartInput(ic, info);
        // restarting is true here: the same field is being restarted, which the word-resuming
        // tests depend on.
        ime.onStartInputView(info, true);
        idle();
    }

    /** The host tells the keyboard of the editor's selection, as it does after each edit or cursor move. */
    void updateSelection(int oldCursor, int newCursor) {
        ((InputMethodService.InputMethodSessionImpl) ime.onCreateInputMethodSessionInterface())
                .updateSelection(oldCursor, oldCursor, newCursor, newCursor, -1, -1);
    }

    @Test
    public void typedKeysLandInTheEditor() {
        type("hi there");
        assertEquals("Hi there", text());
    }

    @Test
    public void shiftCapitalizesOneLetterAndLongPressLocksCaps() {
        // Trace: 'a' is capitalised at the field start; one short shift capitalises only 'b'; a
        // 1000 ms shift locks caps, so both 'd' and 'e' come out upper case, giving "A BcDE".
        type("a ");
        tap(Key2.CODE_SHIFT, 30);
        type("bc");
        tap(Key2.CODE_SHIFT, 1000);
        type("de");
        assertEquals("A BcDE", text());
    }

    /** A second finger goes down before the first lifts: each finger types its own key. */
    @Test
    public void overlappingFingersTypeTheirOwnKeys() {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        MotionEvent.PointerCoords a = coords('a'), b = coords('b');
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        // POINTER_DOWN for pointer index 1 is built by shifting the index into the action's
        // pointer-index bits.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, a, b));
        // POINTER_UP with no index bits lifts index 0, finger a, while finger b stays down.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, a, b));
        // The last UP carries only pointer id 1 at b; 'a' went first and is capitalised, so the
        // text is "Ab".
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 1, new int[] {1},
                new MotionEvent.PointerCoords[] {b}, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(up);
        settle();
        assertEquals("Ab", text());
    }

    private static MotionEvent.PointerCoords coords(char key) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = centre(key)[0];
        coords.y = centre(key)[1];
        return coords;
    }

    /** A touch event with finger 0 at a and finger 1 at b. */
    private static MotionEvent twoFingers(long downTime, int action, MotionEvent.PointerCoords a, MotionEvent.PointerCoords b) {
        // Pointer ids 0 and 1 equal their indices, keeping each finger's id the same across the
        // sequence.
        return MotionEvent.obtain(downTime, downTime + 30, action, 2, new int[] {0, 1},
                new MotionEvent.PointerCoords[] {a, b}, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void symbolsKeyGivesDigitsAndPunctuation() {
        // After the switch, the following type call finds its keys on the symbols page through
        // centre.
        tap(Key2.CODE_SWITCH_ALPHA_SYMBOL, 30);
        type("5?");
        assertEquals("5?", text());
    }

    @Test
    public void backspaceRevertsTheAutoCorrection() {
        // The space after "teh" commits the correction "The "; one delete straight after restores
        // the typed word and removes the space.
        type("teh ");
        assertEquals("The ", text());
        tap(Key2.CODE_DELETE, 30);
        assertEquals("Teh", text());
    }

    @Test
    public void wordTypedBeforeARestartOrTheLanguageKeyStays() {
        // The unfinished "wor" survives restart() and later "wat" survives the language key (-10),
        // so "ld" and "er" complete them.
        type("hello wor");
        restart();
        type("ld wat");
        tap(-10, 30);
        type("er");
        assertEquals("Hello world water", text());
    }

    @Test
    public void wordTypedBeforeARestartIsResumed() {
        type("wor");
        restart();
        // Looper time for the service to resume the word after the restart.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        type("ld");
        android.view.ViewGroup strip = KeyboardSwitcher.getInstance().getSuggestionStrip();
        assertEquals("World", ((android.widget.TextView) strip.getChildAt(0)).getText().toString());
        // The composing span ends at 5, the length of "World", so the whole word is composing
        // again.
        assertEquals(5, android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(editor.getText()));
    }

    @Test
    public void enterAndTheDoubleSpacePeriodCapitalizeTheNextWord() {
        // MULTI_LINE lets enter insert a new line; restart hands the new type to the service.
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        restart();
        // Two spaces after "two" become ". ", and both the new line and the period capitalise the
        // next word.
        type("line\ntwo  next");
        assertEquals("Line\nTwo. Next", text());
    }

    @Test
    public void cursorMovedIntoAWordBringsItsSuggestionsBack() {
        type("hello ");
        // 5 to 6 reports the space just typed; with no word at the cursor the strip is empty.
        updateSelection(5, 6);
        assertEquals(0, ime.suggestionStripView.getSuggestions().size());
        editor.setSelection(3);
        // Cursor moved to 3, inside "Hello", is reported so the service resumes that word.
        updateSelection(6, 3);
        // The resumed word's suggestions come from the suggestion worker.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Polls real time, up to 1000 steps of 10 ms, while the strip stays empty.
        for (int i = 0; i < 1000 && ime.suggestionStripView.getSuggestions().size() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        android.view.ViewGroup strip = KeyboardSwitcher.getInstance().getSuggestionStrip();
        assertEquals("Help", ((android.widget.TextView) strip.getChildAt(0)).getText().toString());
        strip.getChildAt(0).performClick();
        settle();
        assertEquals("Help ", text());
    }

    @Test
    public void doubleSpaceTypesAPeriod() {
        type("yes  ");
        assertEquals("Yes. ", text());
    }

    @Test
    public void stripShowsSuggestionsAndAPickIsTyped() {
        type("hel");
        android.view.ViewGroup strip = KeyboardSwitcher.getInstance().getSuggestionStrip();
        // Slot 0 holds the typed word itself, capitalised; slot 1 holds the first suggestion.
        assertEquals("Hel", ((android.widget.TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Help", ((android.widget.TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        settle();
        assertEquals("Help", text());
    }

    @Test
    public void enterRunsTheEditorsAction() {
        final int[] action = {0};
        // Records the action id; returning true for a non-zero id marks the action as handled.
        editor.setOnEditorActionListener((v, id, e) -> (action[0] = id) != 0);
        type("go");
        tap(Key2.CODE_ENTER, 30);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        assertEquals("Go", text());
        // an editor that names its action but asks for none gets a new line
        action[0] = 0;
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editor.setImeActionLabel("Find", EditorInfo.IME_ACTION_SEARCH);
        // NO_ENTER_ACTION makes enter insert a newline despite the named action, which the
        // multi-line type allows.
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Cursor at the end of "Go", so the newline lands after it.
        editor.setSelection(2);
        restart();
        tap(Key2.CODE_ENTER, 30);
        assertEquals(0, action[0]);
        assertEquals("Go\n", text());
    }
}
