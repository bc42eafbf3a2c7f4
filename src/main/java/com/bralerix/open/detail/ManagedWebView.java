/*
 * A WebView subclass that applies fixed settings on construction and owns the helpers that inject
 * code into its page: an ApiInjector, a WebInputBridge and a WebAppPropertyInjector, each set
 * through a setup method. Page clients drive them through injectFunction, activateInput,
 * initServices and deactivateInput, each of which does nothing while its helper is unset.
 * releaseInjectors tears the helpers down and marks the view destroyed, which isAlive reports to
 * the evaluators and clients. It also records each JsBridgeModule added as a JS interface, for
 * initServices, and notes whether it has been touched.
 */
package com.bralerix.open.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.bralerix.open.jsbridge.JsBridgeModule;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.widgets.NestedScrollWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ManagedWebView extends NestedScrollWebView {
    private ApiInjector apiInjector;
    /**
     * Set only by releaseInjectors; isAlive returns its negation, and JsEvaluator drops its view
     * reference once it is true.
     */
    private boolean destroyed;
    private WebInputBridge inputInjector;
    private WebAppPropertyInjector initInjector;
    /**
     * The JsBridgeModule objects passed to addJavascriptInterface, in order; created in
     * configureSettings, so it is non-null once the constructor returns.
     */
    private List<JsBridgeModule> javascriptInterfaces;
    /**
     * Set on the first touch event and never reset.
     */
    private boolean touched;

    @SuppressLint({"SetJavaScriptEnabled"})
    public ManagedWebView(Context context) {
        super(context);
        configureSettings();
    }

    private void configureSettings() {
        setInitialScale(1);
        setFocusable(true);
        setFocusableInTouchMode(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setAllowFileAccess(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // Lets media start without a user gesture; the guard limits the call to API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some non-secure content load inside secure pages.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setDisplayZoomControls(false);
        }
        // Images load automatically only on KitKat and later; older versions start with them held
        // back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSettings().setLoadsImagesAutomatically(true);
        } else {
            getSettings().setLoadsImagesAutomatically(false);
        }
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        // Debug mode clears the web cache, overrides the LOAD_DEFAULT set above with no caching,
        // and enables remote debugging of page contents; otherwise the application cache is turned
        // on.
        if (OpenPlatformUtils.debugMode) {
            OpenPlatformUtils.clearWebCache(getContext(), this);
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled(true);
            }
        } else {
            getSettings().setAppCacheEnabled(true);
        }
        this.javascriptInterfaces = new ArrayList();
        this.destroyed = false;
        // Before Marshmallow, long clicks are consumed by returning true, so the default
        // long-press handling does not run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Each helper is released and cleared, then the view is marked destroyed; afterwards all
     * injector calls are no-ops and isAlive is false.
     */
    public void releaseInjectors() {
        if (this.inputInjector != null) {
            this.inputInjector.unregisterListeners();
            this.inputInjector = null;
        }
        if (this.apiInjector != null) {
            this.apiInjector.release();
            this.apiInjector = null;
        }
        if (this.initInjector != null) {
            this.initInjector.release();
            this.initInjector = null;
        }
        this.destroyed = true;
    }

    /**
     * A context menu is shown only above KitKat; on KitKat and below the request returns false.
     */
    public boolean showContextMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return super.showContextMenu();
        }
        return false;
    }

    public void injectFunction(String code) {
        if (this.apiInjector != null) {
            this.apiInjector.invokeIfExists(code);
        }
    }

    /**
     * Every object is registered with the WebView under the token, but only JsBridgeModule
     * instances are tracked for initServices.
     */
    @SuppressLint({"JavascriptInterface"})
    public void addJavascriptInterface(Object obj, String token) {
        super.addJavascriptInterface(obj, token);
        if (obj instanceof JsBridgeModule) {
            this.javascriptInterfaces.add((JsBridgeModule) obj);
        }
    }

    public void setupApiServiceInjecter(ApiInjector apiInjector) {
        this.apiInjector = apiInjector;
    }

    public void setupInputServiceInjecter(WebInputBridge inputInjector) {
        this.inputInjector = inputInjector;
        // Setting the bridge also exposes its inner JsInterface to page script under the name
        // "android".
        addJavascriptInterface(this.inputInjector.new JsInterface(), "android");
    }

    public void setupInitServiceInjecter(WebAppPropertyInjector initInjector) {
        this.initInjector = initInjector;
    }

    /**
     * Delegates to the bridge's onInputChanged; PageWebViewClient calls this before initServices.
     */
    public void activateInput() {
        if (this.inputInjector != null) {
            this.inputInjector.onInputChanged();
        }
    }

    /**
     * Delegates to the bridge's onDomInserted; PageWebViewClient calls this after initServices.
     */
    public void deactivateInput() {
        if (this.inputInjector != null) {
            this.inputInjector.onDomInserted();
        }
    }

    public void initServices() {
        if (this.initInjector != null) {
            // Passes the tracked list itself, not a copy.
            this.initInjector.injectProperties(this.javascriptInterfaces);
        }
    }

    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // With an input bridge set, the callback is wrapped in a dynamic proxy. The proxy
        // implements every interface of the callback's class, including those from superclasses
        // (gathered by ClassUtils.getAllInterfaces), so the bridge's handler sees each call along
        // with its fetch task. Without a bridge the callback passes through unchanged.
        if (this.inputInjector != null) {
            // Wrap the callback in a dynamic proxy implementing all of its interfaces
            WebInputBridge.ActionModeCallbackProxy proxy = this.inputInjector.new ActionModeCallbackProxy(callback, this.inputInjector.getFetchTask());
            List interfaces = org.apache.commons.lang3.ClassUtils.getAllInterfaces(callback.getClass());
            return super.startActionMode((ActionMode.Callback) Proxy.newProxyInstance(callback.getClass().getClassLoader(), (Class[]) interfaces.toArray(new Class[interfaces.size()]), proxy), type);
        }
        return super.startActionMode(callback, type);
    }

    public boolean isAlive() {
        return !this.destroyed;
    }

    public boolean isTouched() {
        return this.touched;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any touch marks the view as touched before normal handling, and the superclass result is
        // returned unchanged.
        this.touched = true;
        return super.onTouchEvent(event);
    }
}
