/*
 * Draws an item's text, upper-cased and centred, on a 256x256 ARGB bitmap filled with the item's
 * background colour, then writes the bitmap to dir plus fileName. fitTextSize chooses the largest
 * size that fits the padded box. drawCenteredText then places the lines with equal vertical gaps
 * between them. save renders and writes in one step and returns a FileBitmap pointing at the same
 * path. finish simply delegates to save, and isReady always returns true, so only setOutput has to
 * come before save.
 */
package com.bralerix.menubar.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bralerix.menubar.image.api.BitmapSource;
import com.bralerix.menubar.image.api.Exporter;
import com.bralerix.menubar.image.api.ImageResult;
import com.bralerix.menubar.image.model.EditItem;
import com.bralerix.util.BitmapTinter;

import java.util.ArrayList;
import java.util.List;

public class TextImageRenderer implements Exporter {


    protected EditItem item;

    protected String dir;
    protected String fileName;




    public TextImageRenderer(EditItem item, Context context){

        this.item = item;
    }


    /**
     * Starts at 150 and steps down by 2. Each pass measures every line at the current size and
     * then lowers it, and the closing +2 restores the last size measured. The fit test allows 20
     * px for each of the numberOfLines+1 gaps and compares the widest line with maxWidth. Example:
     * if 150 and 148 overflow but 146 fits, that pass leaves textSize at 144, so 146 is returned.
     * If nothing fits, the loop ends after measuring at 2, and 2 is returned.
     */
    private float fitTextSize(Paint paint, String text, int maxWidth, int maxHeight) {
        // String.split drops trailing empty lines, while an empty line in the middle still counts
        // as a line.
        final String[] lines = text.split("\n");
        final int numberOfLines = lines.length;

        int textSize = 150;
        int totalTextHeight;
        int maxCurrentWidth;
        do {
            paint.setTextSize(textSize);
            totalTextHeight = 0;
            maxCurrentWidth = 0;
            for (final String line : lines) {
                final Rect bound = new Rect();
                paint.getTextBounds(line, 0, line.length(), bound);
                final int currentWidth = bound.width();
                maxCurrentWidth = currentWidth > maxCurrentWidth ? currentWidth : maxCurrentWidth;
                totalTextHeight += bound.height();
            }
            textSize = textSize - 2;
        } while (textSize > 0 && ((numberOfLines + 1) * 20 + totalTextHeight > maxHeight || maxCurrentWidth > maxWidth));
        textSize = textSize + 2;

        return textSize < 1 ? 1 : textSize;
    }

    private void drawCenteredText(final Canvas canvas, final Paint paint, final String text, final int width, final int height) {

        final String[] lines = text.split("\n");
        final int padding_x = 32;
        final int padding_y = 32;
        // The drawable height here is 256 - 32 - 32 = 192. The width passed to fitTextSize is
        // likewise 192.
        final int real_h = height - padding_x - padding_y;
        final int numberOfLines = lines.length;
        paint.setTextSize(fitTextSize(paint, text, width -  padding_x - padding_x, real_h));

        final List<Rect> textRects = new ArrayList<>();
        // 计算出单行文本的高度、宽度
        int totalTextHeight = 0;
        for (int i = 0; i < numberOfLines; i++) {
            final String line = lines[i];
            final Rect bound = new Rect();
            paint.getTextBounds(line, 0, line.length(), bound);
            textRects.add(bound);
            totalTextHeight += bound.height();
        }
        // even vertical gap between lines
        final int totalGap = (real_h - totalTextHeight) / (numberOfLines + 1);
        paint.setTextAlign(Paint.Align.CENTER);

        int last = padding_y;
        for (int i = 0; i < textRects.size(); i++) {
            final String line = lines[i];
            final Rect bound = textRects.get(i);
            if (i == 0) {
                // The first baseline sits below the top padding by one gap plus half the line's
                // bound height. Subtracting half of (descent + ascent) shifts it down, since
                // ascent is negative, so the glyphs are centred on that point.
                last = (int) (bound.height() / 2 + totalGap - (paint.descent() + paint.ascent())/2 + last);
            } else {
                // Each later baseline moves down by this line's own bound height plus the shared
                // gap.
                last += bound.height() + totalGap;
            }
            // The x value is width/2 because the paint alignment is CENTER.
            canvas.drawText(line, width / 2, last, paint);
        }
    }

    @Override
    public void setOutput(String dir, String fileName) {

        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public boolean isReady() {
        return true;
    }


    @Override
    public ImageResult finish() {

        return save();
    }



    public BitmapSource save() {

        BitmapTinter.saveBitmap(
                renderText(), dir + fileName
        );

        return new FileBitmap(dir, fileName);
    }




    public Bitmap renderText() {

        String text = item.text;

        // Null or empty text returns null with no drawing. save then passes that null on to
        // BitmapTinter.saveBitmap and still returns a FileBitmap.
        if (TextUtils.isEmpty(text)){
            return null;
        }


        Bitmap targetBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

        Canvas targetCanvas = new Canvas(targetBitmap);


        // background
        BitmapTinter.fillBackground(targetCanvas, 256, 256, item.backgroundColor);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(item.textColor);



        // The text is upper-cased once here, so sizing and drawing measure the same characters.
        drawCenteredText(targetCanvas, paint, text.toUpperCase(), 256, 256);


        return targetBitmap;
    }




}
