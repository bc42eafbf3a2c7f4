/*
 * Builds one script that, for each bridge module, sets its public namespace to the window object
 * registered under its logic namespace. It runs the script through the inherited evaluate and
 * sends the result string to the handler passed in as message 7. WebAppView passes its
 * WebAppHandler, which turns code 7 into the page's ready call.
 */
package com.bralerix.open.detail;

import android.os.Handler;
import android.webkit.ValueCallback;

import com.bralerix.open.jsbridge.JsBridgeModule;

import java.util.List;

public class WebAppPropertyInjector extends JsEvaluator {

    public WebAppPropertyInjector(ManagedWebView webView, Handler handler) {
        super(webView, handler);
    }

    public void release() {

    }

    public void injectProperties(List<JsBridgeModule> moduleList) {
        StringBuffer jsBuffer = new StringBuffer();
        for (JsBridgeModule module : moduleList) {
            jsBuffer.append(module.getNamespace())
                    .append(" = window.")
                    .append(module.getLogicNamespace())
                    .append(";");
        }
        // An empty module list gives a script that only returns true.
        String script = "(function(){" + jsBuffer.toString() + "return true;})()";

        evaluate(script, new ValueCallback() {
            public void onResult(String s) {
                handler.obtainMessage(7, s).sendToTarget();
            }

            @Override
            public void onReceiveValue(Object value) {
                onResult((String) value);
            }
        });
    }
}
