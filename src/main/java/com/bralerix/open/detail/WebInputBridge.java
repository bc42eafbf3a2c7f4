/*
 * Connects text fields in a web page to the input method. Scripts in the page report focus, clicks
 * and inserted fields through JsInterface, and the bridge answers by evaluating asset-loaded
 * scripts. loadScripts must run before any task, because every script lives in static fields
 * shared by all instances. Focus changes are debounced on the handler by 200 ms. Attaching
 * registers the anonymous InputConnectionListener and an EditorInfo with OpenPlatformUtils and
 * LatinIME, then pulls the field's text and selection into the keyboard. Keyboard edits flow back
 * through setText and onEditorAction, which target selectedFieldId.
 */
package com.bralerix.open.detail;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.ActionMode;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.open.InputConnectionListener;
import com.bralerix.open.data.OpenPlatformUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Locale;

public class WebInputBridge extends JsEvaluator {

    private InputConnectionListener inputListener;
    /**
     * injectInputsScript and injectDomInsertedScript are run as is. The others are String.format
     * templates whose first argument is always the field id.
     */
    private static String injectInputsScript;
    private static String getInputTextScript;
    private static String setInputTextScript;
    private static String editorActionScript;
    private static String getSelectionScript;
    private static String injectDomInsertedScript;
    private static String setCursorScript;
    private EditorInfo editorInfo;
    /**
     * Id the page gave the focused field; -1 means none, and fetchTask and onEditorAction do
     * nothing then.
     */
    private int selectedFieldId = -1;
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            if (selectedFieldId != -1) {
                String script = String.format(Locale.US, getInputTextScript, selectedFieldId);
                evaluate(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        String text = value;
                        if (text == null) {
                            text = new String();
                        }
                        // The result may arrive wrapped in double quotes, which are removed before
                        // parsing.
                        if (text.startsWith("\"") && text.endsWith("\"")) {
                            text = text.substring(1, text.length() - 1);
                        }
                        // The result has the form "start-end-text"
                        int separatorPos = text.indexOf('-');
                        // Example: 3-5-hello gives start 3, end 5 and text hello. A missing dash
                        // leaves that bound at -1 and the text untouched. An unparsable number
                        // also gives -1, but its part is still cut off.
                        int selectionStart;
                        if (separatorPos != -1) {
                            try {
                                selectionStart = Integer.parseInt(text.substring(0, separatorPos));
                            } catch (Exception e) {
                                e.printStackTrace();
                                selectionStart = -1;
                            }
                            text = text.substring(separatorPos + 1);
                        } else {
                            selectionStart = -1;
                        }
                        separatorPos = text.indexOf('-');
                        int selectionEnd;
                        if (separatorPos != -1) {
                            try {
                                selectionEnd = Integer.parseInt(text.substring(0, separatorPos));
                            } catch (Exception e) {
                                e.printStackTrace();
                                selectionEnd = -1;
                            }
                            text = text.substring(separatorPos + 1);
                        } else {
                            selectionEnd = -1;
                        }

                        // The listener buffer is cleared, then the page text is committed to
                        // LatinIME. Only when both bounds parsed is the selection applied to the
                        // keyboard and posted back to the page through SetSelectionTask.
                        inputListener.getBuffer().clear();
                        if (LatinIME.instance != null) {
                            LatinIME.instance.commitText(text);
                            if (selectionStart != -1 && selectionEnd != -1) {
                                LatinIME.instance.setWebSelection(selectionStart, selectionEnd);
                                handler.post(new SetSelectionTask(selectionStart, selectionEnd));
                            }
                        }
                    }
                });
            }
        }
    };
    private Runnable attachTask = new Runnable() {
        @Override
        public void run() {
            // Identity checks: registration and startWebInput run only when another listener or
            // EditorInfo is current, so refocusing the same field with nothing cleared in between
            // keeps the running session. The text fetch then runs synchronously on this thread.
            if (OpenPlatformUtils.getPlatformStore() != inputListener
                    || OpenPlatformUtils.getEditorInfo() != editorInfo) {
                OpenPlatformUtils.setPlatformStore(inputListener);
                OpenPlatformUtils.setEditorInfo(editorInfo);
                if (LatinIME.instance != null) {
                    LatinIME.instance.startWebInput(inputListener, editorInfo);
                }
            }
            fetchTask.run();
            handler.obtainMessage(0).sendToTarget();
        }
    };
    private Runnable detachTask = new Runnable() {
        @Override
        public void run() {
            // Detaching only sends message 1; the shared registration was already cleared in
            // onFocusOut.
            handler.obtainMessage(1).sendToTarget();
        }
    };
    private Runnable injectTask = new Runnable() {
        @Override
        public void run() {
            injectInputs();
        }
    };
    private Runnable selectionQueryTask = new Runnable() {
        @Override
        public void run() {
            // The null callback means the script's return value is dropped.
            String script = String.format(Locale.US, getSelectionScript, selectedFieldId);
            evaluate(script, null);
        }
    };
    private KeyCharacterMap keyCharacterMap;

    public WebInputBridge(ManagedWebView webView, Handler handler) {
        super(webView, handler);
        // Lets setText turn the last typed character into a key code.
        keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        inputListener = new InputConnectionListener() {

            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                return false;
            }

            @Override
            public void onEditorAction(int action) {
                if (selectedFieldId != -1) {
                    String js = String.format(Locale.US, editorActionScript, selectedFieldId);
                    evaluate(js, null);
                }
            }

            @Override
            public void setText(String value, int newCursorPosition, int composingBytes) {
                // Key code of the last character, or 0 for empty text or a character the virtual
                // keyboard map cannot produce, since getEvents then returns null. The code fills
                // two template arguments, and the text is escaped for a quoted JS string.
                int keyCode = 0;
                if (value.length() > 0) {
                    char c = value.charAt(value.length() - 1);
                    KeyEvent[] events = keyCharacterMap.getEvents(new char[] {c});
                    if (events != null && events.length > 0) {
                        keyCode = events[0].getKeyCode();
                    }
                }
                String script = String.format(Locale.US, setInputTextScript, selectedFieldId, escapeJsString(value), newCursorPosition, composingBytes, keyCode, keyCode);
                evaluate(script, null);
            }
        };
    }

    /**
     * Reads assets/js/<fileName> line by line, adding a newline after each line. On IOException,
     * the text read so far is returned, possibly empty but never null.
     */
    private String loadScript(String fileName) {
        InputStream input = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        AssetManager assets = webView.getContext().getAssets();
        try {
            input = assets.open("js/" + fileName);
            reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Escapes one character at a time, so a backslash is never escaped twice. Example: a"b
     * followed by a newline becomes a\"b\n. U+2028 and U+2029 are escaped because JavaScript
     * before ES2019 treats them as line ends inside string literals.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Search fields get the search action and all others get Go. The input type is fixed as URI
     * text with no suggestions. The selection starts at -1 because fetchTask supplies the real one
     * after attaching.
     */
    private EditorInfo createEditorInfo(String inputType) {
        EditorInfo editorInfo = new EditorInfo();
        if ("search".equals(inputType)) {
            editorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            editorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        } else {
            editorInfo.imeOptions = EditorInfo.IME_ACTION_GO;
            editorInfo.actionId = EditorInfo.IME_ACTION_GO;
        }
        editorInfo.fieldId = selectedFieldId;
        editorInfo.fieldName = null;
        editorInfo.inputType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        editorInfo.packageName = LatinIME.instance != null ? LatinIME.instance.getCurrentPackageName() : null;
        editorInfo.initialSelStart = -1;
        editorInfo.initialSelEnd = -1;
        return editorInfo;
    }

    private void injectInputs() {
        evaluate(injectInputsScript, null);
    }

    /**
     * Becomes true once loadScripts has run, even if an asset failed to read, since loadScript
     * never returns null.
     */
    public boolean isWebViewReady() {
        return injectInputsScript != null;
    }

    public void loadScripts() {
        injectInputsScript = loadScript("inject_inputs");
        getInputTextScript = loadScript("get_input_text");
        setInputTextScript = loadScript("set_input_text");
        editorActionScript = loadScript("editor_action");
        getSelectionScript = loadScript("get_selection");
        injectDomInsertedScript = loadScript("inject_dom_inserted");
        setCursorScript = loadScript("set_cursor");
    }

    public void unregisterListeners() {
        if (OpenPlatformUtils.getPlatformStore() == inputListener) {
            OpenPlatformUtils.setPlatformStore(null);
            OpenPlatformUtils.setEditorInfo(null);
            if (LatinIME.instance != null) {
                LatinIME.instance.finishWebInput();
            }
        }
    }

    public Runnable getFetchTask() {
        return fetchTask;
    }

    /**
     * Debounce: changes within 200 ms of each other collapse into one injection.
     */
    protected void onInputChanged() {
        if (handler != null) {
            handler.removeCallbacks(injectTask);
            handler.postDelayed(injectTask, 200);
        }
    }

    protected void onDomInserted() {
        evaluate(injectDomInsertedScript, null);
    }

    /**
     * A focus out followed by a focus in within 200 ms cancels the pending detach, and the attach
     * timer restarts.
     */
    protected void onFocusIn() {
        handler.removeCallbacks(detachTask);
        handler.removeCallbacks(attachTask);
        handler.postDelayed(attachTask, 200);
    }

    /**
     * The shared registration is cleared at once, but only if it still belongs to this bridge.
     * Unlike unregisterListeners, this does not call finishWebInput.
     */
    protected void onFocusOut() {
        selectedFieldId = -1;
        if (OpenPlatformUtils.getPlatformStore() == inputListener) {
            OpenPlatformUtils.setPlatformStore(null);
        }
        if (OpenPlatformUtils.getEditorInfo() == editorInfo) {
            OpenPlatformUtils.setEditorInfo(null);
        }
        handler.removeCallbacks(attachTask);
        handler.removeCallbacks(detachTask);
        handler.postDelayed(detachTask, 200);
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, not the UI thread.
     * These only update fields and leave the rest to tasks posted on the handler.
     */
    public final class JsInterface {

        @JavascriptInterface
        public void onInputFocusOut() {
            selectedFieldId = -1;
            onFocusOut();
        }

        @JavascriptInterface
        public void onInputFocusIn(String inputType, int fieldId) {
            // A new EditorInfo is built only when the field changes, so refocusing the same field
            // keeps the instance that attachTask compares by identity.
            if (selectedFieldId != fieldId) {
                editorInfo = createEditorInfo(inputType);
            }
            selectedFieldId = fieldId;
            onFocusIn();
        }

        @JavascriptInterface
        public void onInputInserted() {
            if (handler != null) {
                handler.removeCallbacks(injectTask);
                handler.postDelayed(injectTask, 200);
            }
        }

        @JavascriptInterface
        public void onClick(String inputType, int id) {
            // Handled the same way as onInputFocusIn.
            if (selectedFieldId != id) {
                editorInfo = createEditorInfo(inputType);
            }
            selectedFieldId = id;
            onFocusIn();
        }

        @JavascriptInterface
        public void onGetSelection(int start, int end) {
            if (LatinIME.instance != null && start != -1 && end != -1) {
                LatinIME.instance.setWebSelection(start, end);
            }
        }
    }

    /**
     * Handler for a java.lang.reflect.Proxy around an ActionMode.Callback. Every call is forwarded
     * first; after that, onDestroyActionMode runs onDestroyAction and onCreateActionMode queries
     * the page selection.
     */
    class ActionModeCallbackProxy implements InvocationHandler {

        private ActionMode.Callback callback;
        private Runnable onDestroyAction;

        ActionModeCallbackProxy(ActionMode.Callback callback, Runnable onDestroyAction) {
            this.callback = callback;
            this.onDestroyAction = onDestroyAction;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            if ("onDestroyActionMode".equals(method.getName())) {
                result = method.invoke(callback, args);
                if (onDestroyAction != null) {
                    onDestroyAction.run();
                }
            } else if ("onCreateActionMode".equals(method.getName())) {
                result = method.invoke(callback, args);
                selectionQueryTask.run();
            } else {
                result = method.invoke(callback, args);
            }
            return result;
        }
    }

    /**
     * selectedFieldId is read when the task runs, not when it is posted, so the cursor goes to
     * whichever field is current by then.
     */
    class SetSelectionTask implements Runnable {

        private int start;
        private int end;

        SetSelectionTask(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            String js = String.format(Locale.US, setCursorScript, selectedFieldId, start, end);
            evaluate(js, null);
        }
    }
}
