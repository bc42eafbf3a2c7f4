package com.android.inputmethod.latin;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Brings the keyboard up over an editor the way the system does (see LatinIMETest.start), types a
 * few words and saves what is on screen to target/keyboard.png (and, before typing, with the
 * toolbar in the strip, to target/keyboard-toolbar.png). Run: mvn test -Dtest=StartKeyboard
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboard {
    @Test
    public void screenshot() throws Exception {
        LatinIMETest keyboard = new LatinIMETest();
        keyboard.setUp();
        View editor = keyboard.editor.getRootView();
        View input = com.bralerix.inputmethod.keyboard.KeyboardSwitcher.getInstance().getOverlayContainer();
        // Before typing, the strip shows the toolbar.
        assertTrue(save(editor, input, new File("target/keyboard-toolbar.png")).length() > 0);
        keyboard.type("hello wor");
        assertTrue(save(editor, input, new File("target/keyboard.png")).length() > 0);
    }

    /** Draws the editor above the input view and saves the picture as a PNG. */
    static File save(View editor, View input, File file) throws Exception {
        // A first frame: the toolbar picks the buttons it shows while it draws (onDraw).
        LatinIMETest.layout(input);
        preDraw(input);
        input.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        LatinIMETest.layout(input);
        preDraw(input);
        int width = input.getWidth(), top = 200;
        Bitmap bitmap = Bitmap.createBitmap(width, top + input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        editor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(top, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, width, top);
        editor.draw(canvas);
        canvas.translate(0, top);
        input.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What a window does before drawing (TextViews scroll their centred text into view). */
    static void preDraw(View view) {
        view.getViewTreeObserver().dispatchOnPreDraw();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) preDraw(group.getChildAt(i));
        }
    }
}
