/*
 * Holds one keyboard key: its code or output text, its label, hint and icon, its rectangle, and
 * its long-press popup specs. A main key gets MORE_KEYS_FLAGS_HAS_LABELS from the constructor when
 * any popup label is longer than one code point. A popup key points back to its parent and has no
 * popup specs of its own. The rectangle and content are fixed; only the pressed state, the popup
 * column count and the popup flags change later. Hit testing uses isOnKey and
 * squaredDistanceToEdge.
 */
package com.bralerix.inputmethod.keyboard;

import android.graphics.drawable.Drawable;

import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeySpec;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

/**
 * One key of a keyboard: what it types (a code or a text), what it shows (a label, a hint, an
 * icon), where it is, and the popup keys a long press offers.
 */
public class Key2 {
    /**
     * Function keys use negative codes, and enter and space use their character values, so
     * isFunctional can test code < 0 for the rest.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';

    /** Flags of the popup keys: fixed column order, dividers between them. */
    public static final int MORE_KEYS_FLAGS_FIXED_COLUMN = 0x100;
    /**
     * The MORE_KEYS_ bits are stored in moreKeysFlags, and the FLAG_ bits are tested against
     * labelFlags.
     */
    public static final int MORE_KEYS_FLAGS_NEEDS_DIVIDERS = 0x200;
    public static final int MORE_KEYS_FLAGS_HAS_LABELS = 0x400;
    public static final int FLAG_NO_KEY_PREVIEW = 0x1;
    public static final int FLAG_FUNCTIONAL = 0x2;

    /**
     * These bits are set in edgeFlags by markAsTopEdge and markAsBottomEdge.
     */
    private static final int EDGE_TOP = 0x4;
    private static final int EDGE_BOTTOM = 0x8;

    private final int code;
    private final String label;
    private final String hintLabel;
    private final String outputText;
    private final int iconId;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int labelFlags;
    private final int backgroundType;
    private final KeySpec[] moreKeys;
    /**
     * The default is 5, and the setter never lets it go below 1.
     */
    private int moreKeysColumnNumber = 5;
    /**
     * Bits are only ever ORed in, by the constructor or by setMoreKeysFlags, so a set bit stays
     * set.
     */
    private int moreKeysFlags;
    private final KeyDrawParams visualAttributes;
    private final Key2 parentKey;
    private int edgeFlags;
    private boolean pressed;

    public Key2(KeyboardParams params, String label, String hintLabel, int iconId, int code,
                String outputText, int x, int y, int width, int height, int labelFlags,
                int backgroundType, KeySpec[] moreKeys) {
        this.label = label;
        this.hintLabel = hintLabel;
        this.iconId = iconId;
        this.code = code;
        this.outputText = outputText;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labelFlags = labelFlags;
        this.backgroundType = backgroundType;
        // A null array becomes an empty one, so hasMoreKeys and the loop below need no null check.
        this.moreKeys = moreKeys == null ? new KeySpec[0] : moreKeys;
        // With null params, getIcon finds an icon only when the caller passes draw params.
        this.visualAttributes = params == null ? null : params.keyVisualAttributes;
        this.parentKey = null;
        for (KeySpec spec : this.moreKeys) {
            // Counting code points treats a surrogate pair as one character. A two-char emoji
            // counts 1 and does not set the flag, while "ab" counts 2 and does; null labels are
            // skipped.
            if (spec.label != null && spec.label.codePointCount(0, spec.label.length()) > 1) {
                moreKeysFlags |= MORE_KEYS_FLAGS_HAS_LABELS;
            }
        }
    }

    /** A popup key of parent, made from one of its more-keys specs. */
    public Key2(KeyboardParams params, KeySpec spec, int x, int y, int width, int height,
                int labelFlags, Key2 parent) {
        this.label = spec.label;
        this.hintLabel = null;
        this.iconId = spec.iconId;
        this.code = spec.code;
        this.outputText = spec.outputText;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labelFlags = labelFlags;
        this.backgroundType = 0;
        this.moreKeys = new KeySpec[0];
        this.visualAttributes = params == null ? null : params.keyVisualAttributes;
        this.parentKey = parent;
    }

    public int getCode() {
        return code;
    }

    public String getKeyLabel() {
        return label;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getIconId() {
        return iconId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLabelFlags() {
        return labelFlags;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public KeyDrawParams getVisualAttributes() {
        return visualAttributes;
    }

    public Key2 getParentKey() {
        return parentKey;
    }

    public KeySpec[] getMoreKeys() {
        return moreKeys;
    }

    public boolean hasMoreKeys() {
        return moreKeys.length > 0;
    }

    public int getMoreKeysColumnNumber() {
        return moreKeysColumnNumber;
    }

    public void setMoreKeysColumnNumber(int columns) {
        // Zero or a negative value is clamped to 1.
        moreKeysColumnNumber = Math.max(1, columns);
    }

    public int getMoreKeyLabelFlags() {
        return labelFlags;
    }

    public void setMoreKeysFlags(int flags) {
        // Flags can only be added here, never cleared.
        moreKeysFlags |= flags;
    }

    public boolean isMoreKeysFixedColumn() {
        return 0 != (moreKeysFlags & MORE_KEYS_FLAGS_FIXED_COLUMN);
    }

    public boolean needsDividersInMoreKeys() {
        return 0 != (moreKeysFlags & MORE_KEYS_FLAGS_NEEDS_DIVIDERS);
    }

    public boolean hasLabelsInMoreKeys() {
        return 0 != (moreKeysFlags & MORE_KEYS_FLAGS_HAS_LABELS);
    }

    /** Functional keys (shift, delete, enter, space, mode keys) show no preview. */
    public boolean noKeyPreview() {
        return 0 != (labelFlags & FLAG_NO_KEY_PREVIEW) || isFunctional();
    }

    public boolean isFunctional() {
        // For example, delete (-5), space (32) and enter (10) are functional, while 'a' is
        // functional only when FLAG_FUNCTIONAL is set in labelFlags.
        return code < 0 || code == CODE_SPACE || code == CODE_ENTER
                || 0 != (labelFlags & FLAG_FUNCTIONAL);
    }

    public boolean isShift() {
        return code == CODE_SHIFT;
    }

    public boolean isRepeatable() {
        // True for delete and for codes -28 to -25 inclusive.
        return code == CODE_DELETE || (code <= -25 && code >= -28);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void markAsBottomEdge(KeyboardParams params) {
        edgeFlags |= EDGE_BOTTOM;
    }

    public void markAsTopEdge(KeyboardParams params) {
        edgeFlags |= EDGE_TOP;
    }

    public boolean isOnKey(int px, int py) {
        // The rectangle is half-open. With x=10 and width=20, px=29 is on the key and px=30 is
        // not.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Squared distance from (px, py) to the nearest point of the key; 0 on the key. */
    public int squaredDistanceToEdge(int px, int py) {
        final int left = x;
        final int right = x + width;
        final int top = y;
        final int bottom = y + height;
        // The point is clamped onto the rectangle. For a key at (10,10) sized 20 by 20 and the
        // point (35,5), the edge point is (30,10), dx=5 and dy=-5, which gives 50.
        final int edgeX = px < left ? left : (px > right ? right : px);
        final int edgeY = py < top ? top : (py > bottom ? bottom : py);
        final int dx = px - edgeX;
        final int dy = py - edgeY;
        return dx * dx + dy * dy;
    }

    /** The key's icon, or null for a key drawn with its label. */
    public Drawable getIcon(KeyDrawParams params, int alpha) {
        // Params passed by the caller take precedence over the key's own visual attributes.
        final KeyDrawParams drawParams = params != null ? params : visualAttributes;
        final Drawable icon = drawParams == null ? null : drawParams.getIcon(iconId);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        return icon;
    }

    @Override
    public String toString() {
        // Shows the label, or the numeric code when there is no label.
        return "Key2[" + (label != null ? label : code) + "]";
    }

    /**
     * A key with no code or label of its own, placed only to draw something (a divider icon
     * between popup keys).
     */
    public static class KeyBuilder extends Key2 {
        /**
         * Code 0, no label or popup specs, and FLAG_NO_KEY_PREVIEW, so noKeyPreview is always
         * true.
         */
        public KeyBuilder(KeyboardParams params, int x, int y, int width, int height) {
            super(params, null, null, 0, 0, null, x, y, width, height, FLAG_NO_KEY_PREVIEW, 0, null);
        }
    }
}
