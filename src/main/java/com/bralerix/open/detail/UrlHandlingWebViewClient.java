package com.bralerix.open.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerix.open.data.OpenPlatformUtils;

public class UrlHandlingWebViewClient extends WebViewClient {
    /**
     * The only prefixes left for the WebView to load itself.
     */
    private static final String[] SCHEMES = new String[]{"http:", "https:", "javascript:", "about:"};

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        String urlLower = url.toLowerCase();
        String appId;
        if (urlLower.startsWith("https://play.google.com/store/apps/details") || urlLower.startsWith("http://play.google.com/store/apps/details") || urlLower.startsWith("market://details")) {
            appId = Uri.parse(url).getQueryParameter("id");
            if (!TextUtils.isEmpty(appId)) {
                OpenPlatformUtils.openApp(view.getContext(), appId);
                return true;
            }
        }
        if (url.startsWith("intent://")) {
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Limits the intent to activities that accept browsable intents and drops any
                    // explicit component or selector the URL set.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.stopLoading();
                    // When no activity resolves, the browser_fallback_url extra is opened as a
                    // plain VIEW intent instead.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.startsWith("mailto:")) {
            Context context = view.getContext();
            try {
                MailTo mailTo = MailTo.parse(url);
                // Maps the mailto fields onto the standard email extras, starts the chooser-free
                // send, then reloads the current page.
                Intent i = new Intent("android.intent.action.SEND");
                i.putExtra("android.intent.extra.EMAIL", new String[]{mailTo.getTo()});
                i.putExtra("android.intent.extra.TEXT", mailTo.getBody());
                i.putExtra("android.intent.extra.SUBJECT", mailTo.getSubject());
                i.putExtra("android.intent.extra.CC", new String[]{mailTo.getCc()});
                i.setType("message/rfc822");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                view.reload();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only known schemes are loaded by the WebView; anything else is swallowed
        boolean safe = false;
        for (String scheme : SCHEMES) {
            if (url.startsWith(scheme)) {
                safe = true;
                break;
            }
        }
        if (!safe) {
            result = true;
        }
        return result;
    }
}
