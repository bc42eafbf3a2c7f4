/*
 * Has no screen of its own: onCreate builds a send intent aimed at one package, starts it and
 * finishes right away. A path extra takes precedence over a url: the file goes as a stream,
 * otherwise the url goes as text.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Sends a GIF, sticker or video to Kik: a local file as a stream, or a link (with its preview) as
 * text, through Kik's own share screen; then it closes.
 */
public class KikShareActivity extends Activity {
    private static final String KIK_PACKAGE = "kik.android";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PREVIEW = "preview";
    private static final String EXTRA_PATH = "path";

    public static Intent newUrlShareIntent(Context context, String url, String preview) {
        return new Intent(context, KikShareActivity.class).putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_PREVIEW, preview).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent newFileShareIntent(Context context, String path) {
        return new Intent(context, KikShareActivity.class).putExtra(EXTRA_PATH, path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPackage limits the send to that one app, so no chooser is shown.
        Intent share = new Intent(Intent.ACTION_SEND).setPackage(KIK_PACKAGE);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (!TextUtils.isEmpty(path)) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.kikatech.ime.indian.provider.files", new File(path));
            // Only a ".mp4" ending is sent as video; any other file, such as a ".gif", goes as an
            // image.
            share.setType(path.endsWith(".mp4") ? "video/mp4" : "image/*");
            // The read grant lets the receiving app open the content Uri.
            share.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            share.setType("text/plain");
            String url = getIntent().getStringExtra(EXTRA_URL);
            String preview = getIntent().getStringExtra(EXTRA_PREVIEW);
            // With a preview the text is the url, a line break, then the preview; otherwise it is
            // the url alone.
            share.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(preview) ? url : url + "\n" + preview);
        }
        try {
            startActivity(share);
        } catch (RuntimeException e) {
            // Kik is not installed.
        }
        // Finishes whether or not the share started.
        finish();
    }
}
