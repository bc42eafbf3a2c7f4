package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bralerix.model.CustomTheme2;
import com.bralerix.theme.ThemeManager;
import com.kikatech.ime.indian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a custom keyboard theme from a picture: the user picks an image, crops it
 * (ImageScissorActivity), and the cropped image becomes the background of a new theme (or of the
 * edited one), which is stored and applied.
 */
public class ThemeCreatorActivity extends Activity {
    private static final String EXTRA_TIME_STAMP = "time_stamp";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;

    /** Told how decoding the picked picture goes. */
    public interface BitmapLoadListener {
        void onLoadStart(AsyncTask task);

        void onLoadSuccess(AsyncTask task, Bitmap bitmap, int rotateDegree);

        void onLoadFailed(AsyncTask task);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ThemeCreatorActivity.class);
    }

    /** Gives an existing custom theme a new picture. */
    public static Intent createEditIntent(Context context, CustomTheme2 theme) {
        return createIntent(context).putExtra(EXTRA_TIME_STAMP, theme.timeStamp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
        } else if (requestCode == REQUEST_PICK) {
            startActivityForResult(ImageScissorActivity.createIntent(this, data.getData()), REQUEST_CROP);
        } else {
            saveTheme(data.getData());
            finish();
        }
    }

    private void saveTheme(Uri image) {
        long timeStamp = getIntent().getLongExtra(EXTRA_TIME_STAMP, System.currentTimeMillis());
        CustomTheme2 theme = ThemeManager.getInstance().getCustomTheme(timeStamp);
        if (theme == null) {
            theme = new CustomTheme2();
            theme.timeStamp = timeStamp;
            theme.textColor = 0xFFFFFFFF;
            theme.hintLabelColor = 0xFFBDBDBD;
        }
        File file = theme.getBackgroundFile(this);
        try {
            InputStream in = getContentResolver().openInputStream(image);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.theme_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        theme.backgroundImagePath = file.getAbsolutePath();
        theme.previewImagePath = file.getAbsolutePath();
        ThemeManager.getInstance().saveTheme(theme);
        ThemeManager.getInstance().applyTheme(theme);
    }
}
