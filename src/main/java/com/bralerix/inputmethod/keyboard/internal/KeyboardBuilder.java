/*
 * Builds a keyboard in two steps: load, then build. load fills the shared KeyboardParams from the
 * layout: the Keyboard element sets sizes and resets the vertical position, and each Row places
 * its keys left to right while that position moves down a row at a time. build then sets the final
 * occupied height from how far the rows reached and wraps the params in a Keyboard.
 */
package com.bralerix.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardId;
import com.bralerix.modularization.CoolFont;
import com.kikatech.ime.indian.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

/**
 * Builds a keyboard from a layout in res/xml: a Keyboard element with key and row sizes, Row
 * elements, and in them Key and Spacer elements. Sizes are pixels or "N%p" of the keyboard's
 * width (keys, gaps) or height (rows). Letter keys are upper-cased on shifted letter keyboards and
 * the enter key is labelled with the editor's action.
 */
public class KeyboardBuilder<P extends KeyboardParams> {
    protected final P params;
    protected final Context context;
    /**
     * The top of the next row in pixels; it is carried from one row to the next and read again by
     * build.
     */
    private int currentY;

    public KeyboardBuilder(Context context, P params) {
        this.context = context;
        this.params = params;
    }

    /**
     * params.id must already give the keyboard's width and height, because every percentage size
     * is taken from them. A draw-params object already set on params is kept. XML and IO errors
     * become an IllegalArgumentException, and the parser is closed in every case.
     */
    public KeyboardBuilder<P> load(int xmlId, KeyboardId id, int labelFlags) {
        params.id = id;
        params.labelFlags = labelFlags;
        params.moreKeysTemplate = R.xml.kbd_more_keys_template;
        if (params.keyVisualAttributes == null) {
            params.keyVisualAttributes = new KeyDrawParams(context.getResources());
        }
        final XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    // The Keyboard element has to come before the rows, since rows read the
                    // default row height, the left padding and the starting Y that it sets.
                    if ("Keyboard".equals(tag)) {
                        parseKeyboardAttributes(parser);
                    } else if ("Row".equals(tag)) {
                        parseRow(parser);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad keyboard layout " + xmlId, e);
        } finally {
            parser.close();
        }
        return this;
    }

    /**
     * Each size falls back to its default when the attribute is absent: the paddings and gaps to
     * 0, the key width to a tenth of the width, and the row height to a quarter of the height.
     * Example: width 1080 with keyWidth "10%p" or no keyWidth gives 108.
     */
    private void parseKeyboardAttributes(XmlResourceParser parser) {
        final int width = params.id.width;
        final int height = params.id.height;
        params.occupiedWidth = params.baseWidth = width;
        params.occupiedHeight = params.baseHeight = height;
        params.topPadding = dimension(parser.getAttributeValue(null, "topPadding"), height, 0);
        params.bottomPadding = dimension(parser.getAttributeValue(null, "bottomPadding"), height, 0);
        params.leftPadding = dimension(parser.getAttributeValue(null, "leftPadding"), width, 0);
        params.rightPadding = dimension(parser.getAttributeValue(null, "rightPadding"), width, 0);
        params.horizontalGap = dimension(parser.getAttributeValue(null, "horizontalGap"), width, 0);
        params.verticalGap = dimension(parser.getAttributeValue(null, "verticalGap"), height, 0);
        params.defaultKeyWidth = dimension(parser.getAttributeValue(null, "keyWidth"), width, width / 10);
        params.defaultRowHeight = dimension(parser.getAttributeValue(null, "rowHeight"), height, height / 4);
        currentY = params.topPadding;
    }

    /**
     * Every start tag inside the row moves x right by its width, but only Key creates a key, so
     * any other element leaves a blank gap. Example: height 800 with rowHeight "25%p" and
     * verticalGap 10 gives keys 190 high, and the next row starts 200 lower.
     */
    private void parseRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
        final int rowHeight = dimension(parser.getAttributeValue(null, "rowHeight"),
                params.id.height, params.defaultRowHeight);
        int x = params.leftPadding;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            // The loop stops at the closing Row tag, or at the end of the document if that tag
            // never comes.
            if (event == XmlPullParser.END_TAG && "Row".equals(parser.getName())) {
                break;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            final int keyWidth = dimension(parser.getAttributeValue(null, "width"),
                    params.id.width, params.defaultKeyWidth);
            if ("Key".equals(parser.getName())) {
                final Key2 key = createKey(parser, x, currentY, keyWidth, rowHeight - params.verticalGap);
                params.onAddKey(key);
            }
            // horizontalGap is not subtracted here, so each key's width includes any gap the
            // layout sets aside for it.
            x += keyWidth;
        }
        currentY += rowHeight;
    }

    /**
     * The code comes from the first of these that is set: the code attribute, then output (which
     * gives CODE_OUTPUT_TEXT), then the label's first code point. Only that last branch
     * upper-cases the label on shifted keyboards, using the resources' locale.
     */
    private Key2 createKey(XmlResourceParser parser, int x, int y, int width, int height) {
        final boolean shifted = params.id.isAlphabetShifted();
        final Locale locale = context.getResources().getConfiguration().locale;
        String label = parser.getAttributeValue(null, "label");
        final String hint = parser.getAttributeValue(null, "hint");
        String output = parser.getAttributeValue(null, "output");
        final String codeValue = parser.getAttributeValue(null, "code");
        final String flags = parser.getAttributeValue(null, "flags");
        int code;
        if (!TextUtils.isEmpty(codeValue)) {
            code = Integer.parseInt(codeValue);
        } else if (!TextUtils.isEmpty(output)) {
            code = Key2.CODE_OUTPUT_TEXT;
        } else {
            if (shifted && label != null) {
                label = label.toUpperCase(locale);
            }
            code = label == null ? 0 : label.codePointAt(0);
            // In a cool font style the letter key shows and types the letter in that style.
            final String styled = CoolFont.isSupport() ? CoolFont.getInstance().toCoolFont(label) : label;
            // When the styled label differs from the plain one, the key both shows and types the
            // styled text as output text, in place of the plain letter's code point.
            if (label != null && !label.equals(styled)) {
                label = output = styled;
                code = Key2.CODE_OUTPUT_TEXT;
            }
        }
        // Unknown actions keep the layout's label, so the enter key still shows whatever the
        // layout gave it.
        if (code == Key2.CODE_ENTER) {
            label = enterLabel(params.id.imeAction(), label);
        }
        int labelFlags = params.labelFlags;
        if (flags != null && flags.contains("functional")) {
            labelFlags |= Key2.FLAG_FUNCTIONAL;
        }
        // moreKeys use the same shifted state, so bar-less popup entries are upper-cased together
        // with the key.
        final KeySpec[] moreKeys = KeySpec.parseList(parser.getAttributeValue(null, "moreKeys"), shifted);
        final Key2 key = new Key2(params, label, hint, 0, code, output, x, y, width, height,
                labelFlags, 0, moreKeys);
        final String columns = parser.getAttributeValue(null, "moreKeysColumns");
        if (!TextUtils.isEmpty(columns)) {
            // A non-number here throws NumberFormatException, which load does not wrap into
            // IllegalArgumentException.
            key.setMoreKeysColumnNumber(Integer.parseInt(columns));
        }
        if (flags != null && flags.contains("fixedColumn")) {
            key.setMoreKeysFlags(Key2.MORE_KEYS_FLAGS_FIXED_COLUMN);
        }
        return key;
    }

    private static String enterLabel(int action, String defaultLabel) {
        switch (action) {
            case EditorInfo.IME_ACTION_GO:
                return "Go";
            case EditorInfo.IME_ACTION_SEARCH:
                return "Search";
            case EditorInfo.IME_ACTION_SEND:
                return "Send";
            case EditorInfo.IME_ACTION_NEXT:
                return "Next";
            case EditorInfo.IME_ACTION_DONE:
                return "Done";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "Prev";
            default:
                return defaultLabel;
        }
    }

    /** "N%p" is N percent of base; a plain number is pixels. */
    private static int dimension(String value, int base, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if (value.endsWith("%p")) {
            return (int) (Float.parseFloat(value.substring(0, value.length() - 2)) * base / 100f);
        }
        return (int) Float.parseFloat(value);
    }

    public Keyboard build() {
        // The occupied height only grows: with height 800, top padding 10, rows that add up to 800
        // and bottom padding 10, currentY is 810 and the height becomes 820.
        if (params.occupiedHeight == 0 || currentY > 0) {
            params.occupiedHeight = Math.max(params.occupiedHeight, currentY + params.bottomPadding);
        }
        return new Keyboard(params);
    }
}
