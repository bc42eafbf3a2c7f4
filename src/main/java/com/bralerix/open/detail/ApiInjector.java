/*
 * Runs a call on the page's kikaopen object only when the named function exists there.
 * invokeIfExists prefixes the code with "kikaopen.", takes the text before the first parenthesis,
 * and uses the inherited evaluate to ask the page whether that is a function; only a "true" reply
 * runs the full call.
 */
package com.bralerix.open.detail;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;

public class ApiInjector extends JsEvaluator {
    public ApiInjector(ManagedWebView webView, Handler handler) {
        super(webView, handler);
    }

    // Nothing to release
    public void release() {
    }

    /**
     * Returns the text before the first '(', or null when there is none; e.g. "kikaopen.show(1)"
     * gives "kikaopen.show".
     */
    private String extractFunctionName(String text) {
        int parenIndex = text.indexOf('(');
        if (parenIndex <= 0) {
            return null;
        }
        return text.substring(0, parenIndex);
    }

    public void invokeIfExists(String code) {
        final String actualCode = "kikaopen." + code;
        String functionToCheck = extractFunctionName(actualCode);
        if (!TextUtils.isEmpty(functionToCheck)) {
            evaluate("(function(){return (typeof " + functionToCheck + " === \"function\");})()", new ValueCallback<String>() {
                public void handleResult(String result) {
                    // Boolean.valueOf accepts only the text "true" (in any case), so a missing
                    // function or an undefined reply skips the call.
                    if (Boolean.valueOf(result).booleanValue()) {
                        ApiInjector.this.evaluate(actualCode, null);
                    }
                }

                public void onReceiveValue(String value) {
                    handleResult(value);
                }
            });
        }
    }
}
