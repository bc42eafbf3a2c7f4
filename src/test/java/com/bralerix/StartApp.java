package com.bralerix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.ikeyboarduirestruct.LauncherTest;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.launch.ThemeRecommendManager;
import com.bralerix.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ContentServer;

/**
 * Opens the companion app's launcher (NavigationActivity) with the home feed from the stand-in
 * content server and saves what is on screen to target/launcher.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void screenshot() throws Exception {
        assertTrue(launcherScreenshot().length() > 0);
    }

    /** Starts the launcher as the home screen does, waits for the feed and writes target/launcher.png. */
    public static File launcherScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        DataAgent.setServerUrl(server.getBaseUrl());
        ThemeRecommendManager.setServerUrl(server.getBaseUrl());
        try {
            LauncherTest.enableKeyboard(app, true);
            NavigationActivity activity = LauncherTest.launch(app);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            screenshot(activity, "target/launcher.png");
            return new File("target/launcher.png");
        } finally {
            RequestManager.setBaseUrl(null);
            DataAgent.setServerUrl(null);
            ThemeRecommendManager.setServerUrl(null);
            server.stop();
        }
    }

    /** Lays the activity's window out at 480x800, draws it and saves it as a PNG at path. */
    public static Bitmap screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = 480, height = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        decor.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
