/*
 * Builds the popup grid of a base key's more-keys and places it around that key.
 * KeyboardLayoutBuilder picks a key size, from the preview size hint or from measured labels, and
 * GridLayoutParams.layout works out rows, columns, how many columns sit left and right of the
 * centre column and any half-cell shift of the last row. build() then asks the params for each
 * key's x and y, creates the keys, marks edge rows and, when there is a gap, adds half-transparent
 * divider keys in it. layout must run before getKeyX, getKeyY or getOffsetForIndex, since they
 * read the fields it sets.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.latin.utils.KeyUtils;
import com.android.inputmethod.latin.CollectionPools.TextMeasureUtils;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeySizeHint;
import com.bralerix.inputmethod.keyboard.internal.KeySpec;
import com.bralerix.inputmethod.keyboard.internal.KeyboardBuilder;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;
import com.bralerix.util.DensityUtils;

public final class KeyboardCenter extends Keyboard {
    /**
     * X of the middle of the offset-0 column: leftCount strides plus half a key. With leftCount 1,
     * key width 100 and gap 20 it is 120 + 50 = 170.
     */
    private final int centerX;


    KeyboardCenter(GridLayoutParams params) {
        super(params);
        this.centerX = params.getLeftPadding() + params.defaultKeyWidth / 2;
    }

    public int getCenterX() {
        return this.centerX;
    }

    public static class KeyboardLayoutBuilder extends KeyboardBuilder<GridLayoutParams> {
        private final Key2 baseKey;
        private final Drawable iconDrawable;

        public KeyboardLayoutBuilder(Context context, Key2 baseKey, MainKeyboardView keyboardView, KeySizeHint sizeHint) {
            super(context, new GridLayoutParams());
            Keyboard baseKeyboard = keyboardView.getKeyboard();
            load(baseKeyboard.moreKeysTemplate, baseKeyboard.id, baseKey.getLabelFlags());
            // Popup rows use half the base keyboard's vertical gap.
            this.params.verticalGap = baseKeyboard.verticalGap / 2;
            this.baseKey = baseKey;
            this.params.keyVisualAttributes = baseKey.getVisualAttributes();
            KeySpec[] codes = baseKey.getMoreKeys();
            boolean useSizeHint;
            // The size hint is used only when key previews are on, the key shows a preview, there is
            // exactly one code and the hint width is positive.
            if (!keyboardView.isKeyPreviewPopupEnabled() || baseKey.noKeyPreview() || codes.length != 1 || sizeHint.visibleWidth <= 0) {
                useSizeHint = false;
            } else {
                useSizeHint = true;
            }
            int keyWidth;
            int keyHeight;
            int iconPadWidth;
            if (useSizeHint) {
                keyWidth = sizeHint.visibleWidth;
                keyHeight = sizeHint.visibleHeight;
            } else {
                // The padding added to each measured label is a dimension resource plus, when the
                // more-keys carry labels, a fifth of the default key width that load() took from
                // the template.
                float defaultLabelPadding = context.getResources()
                        .getDimension(R.dimen.ak)  + (baseKey.hasLabelsInMoreKeys() ?  this.params.defaultKeyWidth * 0.2f : 0.0f);
                keyWidth = measureLabelWidth(baseKey,  this.params.defaultKeyWidth, defaultLabelPadding, keyboardView.newLabelPaint(baseKey));
                keyHeight = baseKeyboard.mostCommonKeyHeight;
            }
            // Dividers take a fifth of the key width as the gap between keys; with keyWidth 100
            // the gap is 20 and each column stride 120. With no dividers the gap is 0 and build()
            // adds no divider keys.
            if (baseKey.needsDividersInMoreKeys()) {
                iconPadWidth = (int) (((float) keyWidth) * 0.2f);
                this.iconDrawable = context.getDrawable(R.drawable.m2);
            } else {
                iconPadWidth = 0;
                this.iconDrawable = null;
            }
            // The base key's horizontal centre and the keyboard width bound how many columns fit
            // on each side.
            this.params.layout(codes.length, baseKey.getMoreKeysColumnNumber(), keyWidth, keyHeight,
                    baseKey.getX() + baseKey.getWidth() / 2, baseKeyboard.id.width,
                    baseKey.isMoreKeysFixedColumn(), iconPadWidth);
        }

        /**
         * Result is never below defaultKeyWidth; only labels for which KeyUtils.codePointCount gives more than
         * 1 can widen it.
         */
        private static int measureLabelWidth(Key2 baseKey, int defaultKeyWidth, float defaultLabelPadding, Paint textPaint) {
            int maxKeyWidth = defaultKeyWidth;
            for (KeySpec code : baseKey.getMoreKeys()) {
                String label = code.label;
                if (!(label == null || KeyUtils.codePointCount(label) <= 1)) {
                    maxKeyWidth = Math.max(maxKeyWidth, (int) (TextMeasureUtils.getStringWidth(label, textPaint) + defaultLabelPadding));
                }
            }
            return maxKeyWidth;
        }

        public KeyboardCenter build() {
            Key2 icnKey;
            GridLayoutParams params = this.params;
            int flags = this.baseKey.getMoreKeyLabelFlags();
            KeySpec[] codes = this.baseKey.getMoreKeys();
            for (int i = 0; i < codes.length; i++) {
                KeySpec code = codes[i];
                // Key i goes to row i / columnCount, and row 0 is drawn at the bottom.
                int row = i / params.columnCount;
                int x = params.getKeyX(i, row);
                int y = params.getKeyY(row);
                Key2 key = new Key2(params, code, x, y, params.defaultKeyWidth, params.defaultRowHeight, flags, this.baseKey);
                params.assignKey(key, row);
                params.onAddKey(key);
                int offset = params.getOffsetForIndex(i);
                // A key off the centre column gets a divider in the gap on its side facing the
                // centre: left of the key for a positive offset, right of it for a negative one.
                if (params.gap > 0 && offset != 0) {
                    int iconX;
                    if (offset > 0) {
                        iconX = x - params.gap;
                    } else {
                        iconX = x + params.defaultKeyWidth;
                    }
                    icnKey = new IconKey(params, iconDrawable, iconX, y);
                    params.onAddKey(icnKey);
                }
            }
            return new KeyboardCenter(params);
        }

    }

    /**
     * Divider key as wide as the gap and one row high.
     */
    private static class IconKey extends Key2.KeyBuilder {

        private final Drawable icon;

        public IconKey(GridLayoutParams params, Drawable icon, int x, int y) {
            super(params, x, y, params.gap, params.defaultRowHeight);
            this.icon = icon;
        }

        @Override
        public Drawable getIcon(KeyDrawParams drawParams, int attr) {
            // The alpha is set on the one drawable shared by every divider, so all of them draw at
            // half opacity.
            icon.setAlpha(128);
            return icon;
        }
    }

    public static class GridLayoutParams extends KeyboardParams {
        public int columnCount;

        public int rowCount;
        /**
         * Horizontal distance between neighbouring key origins: key width plus gap.
         */
        public int cellStride;
        public int gap;
        /**
         * Columns left of the centre column; rightCount counts the centre column and those to its
         * right.
         */
        public int leftCount;
        public boolean isFixedWidth;

        public int rightCount;
        /**
         * Keys in the last row; equals columnCount when the keys divide evenly.
         */
        public int lastColumnCount;
        /**
         * 0 or -1; -1 moves the last row half a stride left and gives it one fewer left slot.
         */
        public int lastRowOffset;

        /**
         * How many more are needed to reach a multiple: (5, 3) gives 1, (6, 3) gives 0.
         */
        private static int paddingToMultiple(int first, int second) {
            int remainder = first % second;
            return remainder == 0 ? 0 : second - remainder;
        }

        /**
         * Lowers the column count until the last row lacks fewer keys than there are rows. For 5
         * keys, limit 4 and 2 rows, 4 columns leave 3 empty cells, so it drops to 3, which leaves
         * 1: rows of 3 and 2.
         */
        private int findColumnCount(int numKeys, int maxKeys) {
            int keys = Math.min(numKeys, maxKeys);
            while (paddingToMultiple(numKeys, keys) >= this.rowCount) {
                keys--;
            }
            return keys;
        }

        /**
         * Fixed-width order: full rows run left to right from -leftCount. The last row is centred
         * on its own length, then pushed back inside the available slots: 3 keys give -1, 0, 1,
         * and with leftCount 0 and no shift they become 0, 1, 2.
         */
        private int getColumnOffset(int keyIndex) {
            int offset;
            int col = keyIndex % this.columnCount;
            if (isLastRow(keyIndex / this.columnCount)) {
                int columnCount = this.lastColumnCount;
                int mid = columnCount / 2;
                int centeredLeftPadding = columnCount - (mid + 1);
                offset = col - centeredLeftPadding;
                int last = this.leftCount + this.lastRowOffset;
                int centeredRightPadding = this.rightCount - 1;
                if (centeredRightPadding < mid || last < centeredLeftPadding) {
                    if (centeredRightPadding < mid) {
                        offset -= mid - centeredRightPadding;
                    } else {
                        offset += centeredLeftPadding - last;
                    }
                }
            } else {
                offset = col - this.leftCount;
            }
            return offset;
        }

        /**
         * -1 only for a multi-row grid whose last row is even, shorter than a full row, and has
         * columns on both sides of the centre; getKeyX then moves that row half a stride left.
         */
        private int computeCenterOffset() {
            return (this.rowCount == 1 || this.lastColumnCount % 2 == 1 || this.lastColumnCount == this.columnCount || this.leftCount == 0 || this.rightCount == 1) ? 0 : -1;
        }

        /**
         * Flexible order: column 0 is the centre, then keys alternate right and left while each
         * side has slots. With rightCount 3 and leftCount 1, columns 0, 1, 2, 3 map to offsets 0,
         * +1, -1, +2. The loop ends because columnCount equals leftCount plus rightCount; on the
         * last row a lastRowOffset of -1 removes one left slot.
         */
        private int computeOffset(int index) {
            int currentColumn = index % this.columnCount;
            int currentRow = index / this.columnCount;
            int leftPadding = this.leftCount;
            if (isLastRow(currentRow)) {
                leftPadding += this.lastRowOffset;
            }
            if (currentColumn == 0) {
                return 0;
            }
            int offset = 0;
            int rightPadding = 0;
            int rightCount = 1;
            int leftUsed = 0;

            // Alternate keys to the right and to the left of the center key
            while (true) {
                if (rightCount < this.rightCount) {
                    offset++;
                    rightPadding = rightCount;
                    rightCount++;
                }
                if (offset >= currentColumn) {
                    return rightPadding;
                }
                if (leftUsed < leftPadding) {
                    leftUsed++;
                    rightPadding = -leftUsed;
                    offset++;
                }
                if (offset >= currentColumn) {
                    return rightPadding;
                }
            }
        }

        /**
         * The same -1 rule for flexible layouts, keyed on the last row having more than one key
         * and a parity different from a full row.
         */
        private int computeOddOffset() {
            return (this.rowCount == 1 || this.lastColumnCount == 1 || this.columnCount % 2 == this.lastColumnCount % 2 || this.leftCount == 0 || this.rightCount == 1) ? 0 : -1;
        }

        private boolean isLastRow(int rowIndex) {
            return this.rowCount > 1 && rowIndex == this.rowCount - 1;
        }

        public int getLeftPadding() {
            return this.leftCount * this.cellStride;
        }

        public int getOffsetForIndex(int index) {
            return this.isFixedWidth ? getColumnOffset(index) : computeOffset(index);
        }

        /**
         * The offset in strides from the centre column plus the left padding; last-row keys move
         * by lastRowOffset half strides. With leftCount 1 and stride 120, offset -1 gives x 0 and
         * offset +2 gives 360.
         */
        public int getKeyX(int index, int row) {
            int x = (this.cellStride * getOffsetForIndex(index)) + getLeftPadding();
            return isLastRow(row) ? (this.lastRowOffset * (this.cellStride / 2)) + x : x;
        }

        /**
         * Row 0 is the bottom row: with 2 rows of height 80 and top padding 0, row 0 sits at y 80
         * and row 1 at y 0.
         */
        public int getKeyY(int row) {
            return this.topPadding  + (((this.rowCount - 1) - row) * this.defaultRowHeight);
        }

        /**
         * The second argument is the column limit for one row. If that many columns do not fit
         * across maxKeyboardWidth, the key width is cut by one dp and layout goes on when that is
         * enough; otherwise it throws IllegalArgumentException.
         */
        public void layout(int numKeys, int centerKeyPosition, int keyWidth, int keyHeight, int centerKeyX, int maxKeyboardWidth, boolean isFixedWidth, int gap) {
            int maxKeyboardWidth2;
            this.isFixedWidth = isFixedWidth;
            int maxColumns = Math.min(numKeys, centerKeyPosition);
            if (maxKeyboardWidth / keyWidth < maxColumns) {
                maxKeyboardWidth2 = DensityUtils.dpToPx(IMEApplication.getInstance(), 1.0f);
                if (keyWidth <= maxKeyboardWidth2 || maxKeyboardWidth / (keyWidth - maxKeyboardWidth2) >= maxColumns) {
                    keyWidth -= maxKeyboardWidth2;
                } else {
                    throw new IllegalArgumentException("Keyboard is too small to hold more keys: " + maxKeyboardWidth + " " + keyWidth + " " + numKeys + " " + centerKeyPosition);
                }
            }
            this.defaultKeyWidth = keyWidth;
            this.defaultRowHeight = keyHeight;
            // Ceiling division: 7 keys with a limit of 4 give 2 rows.
            this.rowCount = ((centerKeyPosition - 1) + numKeys) / centerKeyPosition;
            int maxKeys = isFixedWidth ? Math.min(numKeys, centerKeyPosition) : findColumnCount(numKeys, centerKeyPosition);
            this.columnCount = maxKeys;

            int remainder = numKeys % maxKeys;
            this.lastColumnCount = remainder == 0 ? maxKeys : remainder;
            // The centre column counts on the right: 3 columns give 1 left and 2 right, 4 give 1
            // and 3.
            int leftCount = (maxKeys - 1) / 2;
            int rightCount = maxKeys - leftCount;
            // Both variables are reused: maxColumns now counts whole keys that fit left of the
            // base key's centre, maxKeyboardWidth2 those that fit right of it.
            maxColumns = centerKeyX / keyWidth;
            maxKeyboardWidth2 = (maxKeyboardWidth - centerKeyX) / keyWidth;
            // A side that would run off the keyboard is clamped and the surplus moves to the other
            // side. With centre x 50 and key width 100, no key fits left, so 3 columns become 0
            // left and 3 right.
            if (leftCount > maxColumns) {
                rightCount = maxKeys - maxColumns;
                leftCount = maxColumns;
            } else if (rightCount > maxKeyboardWidth2 + 1) {
                rightCount = maxKeyboardWidth2 + 1;
                leftCount = maxKeys - rightCount;
            }
            // When a side exactly fills its room, one column moves over to the other side.
            if (maxColumns == leftCount && leftCount > 0) {
                leftCount--;
                rightCount++;
            }
            if (maxKeyboardWidth2 == rightCount - 1 && rightCount > 1) {
                leftCount++;
                rightCount--;
            }
            this.leftCount = leftCount;
            this.rightCount = rightCount;
            this.lastRowOffset = isFixedWidth ? computeCenterOffset() : computeOddOffset();
            this.gap = gap;
            // With 3 columns of 100 and gap 20 the grid spans 3 * 120 - 20 = 340.
            this.cellStride = this.defaultKeyWidth + this.gap;
            this.occupiedWidth = (this.columnCount * this.cellStride) - this.gap;
            this.baseWidth = this.occupiedWidth;
            // Rows times row height minus one vertical gap, plus top and bottom padding.
            this.occupiedHeight = ((this.rowCount * this.defaultRowHeight) - this.verticalGap) + this.topPadding  + this.bottomPadding;
            this.baseHeight = this.occupiedHeight;
        }

        /**
         * Row 0 keys are marked as the bottom edge and last-row keys as the top edge; a single-row grid gets only the bottom mark.
         */
        public void assignKey(Key2 key, int row) {
            if (row == 0) {
                key.markAsBottomEdge(this);
            }
            if (isLastRow(row)) {
                key.markAsTopEdge(this);
            }
        }
    }
}
