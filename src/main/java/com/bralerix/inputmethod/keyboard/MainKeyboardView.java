/*
 * Draws the current keyboard's keys and turns touch events into calls on a KeyboardActionListener.
 * Touches flow from onTouchEvent into onDown, onMove and onUp; one finger is tracked at a time
 * through activePointerId, and currentKey, the press flags, the popup fields and the trace are
 * shared state that these steps set and reset. Auto-repeat and long press run as delayed runnables
 * on a main-looper handler, and every path that ends a press removes them first. A drag from a
 * letter key on an alphabet keyboard that goes farther than the key's width becomes a gesture,
 * whose trace goes to the listener at most every 100 ms and in full on lift. Touches do nothing
 * until setKeyboard has given the view a keyboard.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.BatchInputPoints;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeySizeHint;

/**
 * The view of the main keyboard. It draws the keys, turns touches into key presses for its
 * KeyboardActionListener (with auto-repeat of held keys, a preview of the pressed key and the
 * popup keys of a long press) and turns a swipe across letters into a gesture.
 */
public class MainKeyboardView extends View {
    /**
     * Milliseconds before a held repeatable key first repeats; after that, repeats come every
     * REPEAT_INTERVAL ms, so a 500 ms hold gives repeats at 400, 450 and 500.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;
    /**
     * Shortest time in ms between two onUpdateBatchInput calls; moves in between only add points
     * to the trace.
     */
    private static final int GESTURE_UPDATE_INTERVAL = 100;
    /**
     * Used whenever setSettings gets a timeout of zero or less.
     */
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 300;

    private Keyboard keyboard;
    private final KeyDetector keyDetector = new KeyDetector(0);
    /**
     * Never null, since setKeyboardActionListener swaps null for EMPTY_LISTENER, so calls on it
     * need no checks.
     */
    private KeyboardActionListener listener = KeyboardActionListener.EMPTY_LISTENER;
    private KeyDrawParams drawParams;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by drawKey, drawPreview and the popup background, so each sets it just before drawing
     * with it.
     */
    private final RectF rect = new RectF();
    /**
     * Bound to the main looper, so the runnables run on the thread that delivers touches and
     * draws, and they share the tracking fields without locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean keyPreviewEnabled = true;
    private boolean gestureEnabled = true;
    private int longPressTimeout = DEFAULT_LONG_PRESS_TIMEOUT;

    /** The key the finger is on, or null. */
    private Key2 currentKey;
    /**
     * downX and downY hold where the press began; onMove measures the gesture threshold from here.
     */
    private int downX;
    private int downY;
    /**
     * Latest finger position, used where no event is at hand: by the runnables and by a second
     * finger ending the first press.
     */
    private int lastX;
    private int lastY;
    /**
     * Event time of the down; trace points are stamped with milliseconds since it.
     */
    private long downTime;
    /**
     * Set once the first repeat fires; onMove then keeps the finger on this key, and onUp sends no
     * extra tap because each repeat already sent the code.
     */
    private boolean repeating;
    /**
     * Starts at 0 on each down; the first repeat passes 1 to onPressKey.
     */
    private int repeatCount;
    /**
     * Set once a long press has acted (caps lock or popup), so lifting sends no tap.
     */
    private boolean longPressed;
    /** The pointer id of the finger whose key is tracked. */
    private int activePointerId;

    /** Popup keys of a long press, drawn above the pressed key. */
    private KeyboardCenter popupKeyboard;
    /**
     * Top-left of the popup in keyboard coordinates, clamped by onLongPress to lie within the
     * keyboard's width and not above its top.
     */
    private int popupOriginX;
    private int popupOriginY;
    /**
     * The popup key under the finger, which is what a lift sends; it is drawn pressed.
     */
    private Key2 popupSelectedKey;

    /** The trace of a gesture while one is going on. */
    private BatchInputPoints batchPoints;
    /**
     * True only once the drag has passed the threshold; before that batchPoints may already
     * collect points while the press still acts as an ordinary key.
     */
    private boolean inBatchInput;
    /**
     * Event time of the last update sent; not reset on a new down.
     */
    private long lastBatchUpdate;

    /**
     * Posted on a down or slide onto a suitable key; every way a press ends removes it first so it
     * cannot fire afterwards.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            onLongPress();
        }
    };

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Not reposting here ends the chain when the key is gone or cannot repeat.
            if (currentKey == null || !currentKey.isRepeatable()) {
                return;
            }
            repeating = true;
            repeatCount++;
            listener.onPressKey(currentKey.getCode(), repeatCount, true);
            listener.onCodeInput(currentKey.getCode(), lastX, lastY, true);
            // Reposts itself, so repeats keep coming until onUp or cancelTracking removes it;
            // onMove cannot, as it returns early while repeating.
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public MainKeyboardView(Context context) {
        this(context, null);
    }

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawParams = new KeyDrawParams(context.getResources());
        // Centred alignment lets every drawText call pass the centre of its rectangle as x.
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return listener;
    }

    public void setKeyboard(Keyboard keyboard) {
        // Clears the old press, popup and pending runnables first, so nothing from the previous
        // keyboard stays pressed or fires later.
        cancelTracking();
        this.keyboard = keyboard;
        // The detector gets the negated padding, the same shift onDraw applies with translate
        // before drawing keys.
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        // Layout is redone because onMeasure sizes the view from the keyboard.
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public KeyDetector getKeyDetector() {
        return keyDetector;
    }

    public KeyDrawParams getDrawParams() {
        return drawParams;
    }

    public void setDrawParams(KeyDrawParams drawParams) {
        this.drawParams = drawParams;
        invalidate();
    }

    /** Key preview, long-press timeout and gesture typing as the settings say. */
    public void setSettings(boolean keyPreviewEnabled, int longPressTimeout, boolean gestureEnabled) {
        this.keyPreviewEnabled = keyPreviewEnabled;
        // A timeout of 0 or -5, for example, becomes 300.
        this.longPressTimeout = longPressTimeout > 0 ? longPressTimeout : DEFAULT_LONG_PRESS_TIMEOUT;
        this.gestureEnabled = gestureEnabled;
    }

    public boolean isKeyPreviewPopupEnabled() {
        return keyPreviewEnabled;
    }

    /** The paint a key's label is drawn with, sized for the key. */
    public Paint newLabelPaint(Key2 key) {
        // A copy, so changes the caller makes do not reach the paint the view draws with.
        final Paint paint = new Paint(labelPaint);
        paint.setTextSize(labelTextSize(key));
        return paint;
    }

    public boolean isShowingPopupKeys() {
        return popupKeyboard != null;
    }

    /** Called when the keyboard is hidden: ongoing touches and popups end. */
    public void onHide() {
        cancelTracking();
    }

    private float labelTextSize(Key2 key) {
        // Keys without a height use the keyboard's most common key height, or 100 when no keyboard
        // is set.
        final int h = key.getHeight() > 0 ? key.getHeight() : (keyboard != null ? keyboard.mostCommonKeyHeight : 100);
        final String label = key.getKeyLabel();
        // Counted in code points, so a character made of a surrogate pair is one; a label such as
        // "ab" is drawn at 65%, e.g. height 100 gives 100 × labelTextRatio, or 65 × labelTextRatio
        // for "ab".
        final boolean longLabel = label != null && label.codePointCount(0, label.length()) > 1;
        return h * drawParams.labelTextRatio * (longLabel ? 0.65f : 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a keyboard the default measuring applies.
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The size ignores the measure specs: occupiedHeight 600 with 10 px top and bottom padding
        // measures 620.
        setMeasuredDimension(keyboard.occupiedWidth + getPaddingLeft() + getPaddingRight(),
                keyboard.occupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() == null) { // a theme's picture, drawn by the view, shows behind the keys
            canvas.drawColor(drawParams.backgroundColor);
        }
        if (keyboard == null) {
            return;
        }
        // The font chosen in the app (or the theme's), else the system's: looked up once a draw.
        final Typeface font = com.bralerix.modularization.Font.isSupport()
                ? com.bralerix.modularization.Font.getInstance().getFontType(getContext()) : null;
        labelPaint.setTypeface(font != null ? font : Typeface.DEFAULT);
        // Key positions are relative to the keyboard, so the canvas is shifted by the padding; it
        // is restored before the text preview, whose rectangle is used as given.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (Key2 key : keyboard.getKeys()) {
            drawKey(canvas, key, 0, 0);
        }
        // The popup is drawn after all keys so it covers them; the pressed-key preview is left out
        // while a popup shows or a gesture runs.
        if (popupKeyboard != null) {
            // A 4 px margin around the popup is filled with the background colour as its panel.
            final float pad = 4;
            rect.set(popupOriginX - pad, popupOriginY - pad,
                    popupOriginX + popupKeyboard.occupiedWidth + pad,
                    popupOriginY + popupKeyboard.occupiedHeight + pad);
            keyPaint.setColor(drawParams.backgroundColor);
            canvas.drawRoundRect(rect, 8, 8, keyPaint);
            for (Key2 key : popupKeyboard.getKeys()) {
                drawKey(canvas, key, popupOriginX, popupOriginY);
            }
        } else if (currentKey != null && keyPreviewEnabled && !currentKey.noKeyPreview() && !inBatchInput) {
            drawPreview(canvas, currentKey);
        }
        canvas.restore();
        drawTextPreview(canvas);
    }

    private void drawKey(Canvas canvas, Key2 key, int offsetX, int offsetY) {
        // Leaves a gap between neighbours: a key at x 0 with width 100 fills 3 to 97.
        final float inset = 3;
        rect.set(offsetX + key.getX() + inset, offsetY + key.getY() + inset,
                offsetX + key.getX() + key.getWidth() - inset, offsetY + key.getY() + key.getHeight() - inset);
        // Keys with code 0 get no background but still their icon or label.
        if (key.getCode() != 0) {
            // The pressed colour wins over the functional one.
            keyPaint.setColor(key.isPressed() ? drawParams.pressedKeyColor
                    : key.isFunctional() ? drawParams.functionalKeyColor : drawParams.keyColor);
            canvas.drawRoundRect(rect, 6, 6, keyPaint);
        }
        final Drawable icon = key.getIcon(drawParams, 255);
        if (icon != null) {
            // The icon is a square half the shorter side: a 94 × 140 rectangle gives 47 px,
            // centred.
            final int size = (int) Math.min(rect.width(), rect.height()) / 2;
            final int cx = (int) rect.centerX();
            final int cy = (int) rect.centerY();
            icon.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            icon.draw(canvas);
            // Icon keys stop here and show neither label nor hint.
            return;
        }
        final String label = key.getKeyLabel();
        if (label != null) {
            labelPaint.setColor(drawParams.textColor);
            labelPaint.setTextSize(labelTextSize(key));
            // Ascent is negative and descent positive, so shifting by half their sum puts the
            // middle of the glyph box on the rectangle's centre.
            final float baseline = rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
            canvas.drawText(label, rect.centerX(), baseline, labelPaint);
        }
        final String hint = key.getHintLabel();
        if (hint != null) {
            labelPaint.setColor(drawParams.hintLabelColor);
            // The hint is half the label size, placed in the top-right corner: 0.7 text sizes left
            // of the right edge, baseline 1.1 text sizes below the top.
            labelPaint.setTextSize(labelTextSize(key) * 0.5f);
            canvas.drawText(hint, rect.right - labelPaint.getTextSize() * 0.7f,
                    rect.top + labelPaint.getTextSize() * 1.1f, labelPaint);
        }
    }

    private void drawPreview(Canvas canvas, Key2 key) {
        // The bubble is 1.2 times the key's size, overhangs each side by a tenth of the width and
        // sits on the key's top: a 100 × 150 key at 200, 300 gives left 190, right 310, top 120,
        // bottom 300.
        final int w = key.getWidth();
        final int h = key.getHeight();
        final float left = key.getX() - w * 0.1f;
        final float bottom = key.getY();
        // After the padding translate, -paddingTop is the view's top edge, so a top-row bubble is
        // cut shorter instead of leaving the view.
        final float top = Math.max(-getPaddingTop(), bottom - h * 1.2f);
        rect.set(left, top, left + w * 1.2f, bottom);
        keyPaint.setColor(drawParams.pressedKeyColor);
        canvas.drawRoundRect(rect, 8, 8, keyPaint);
        if (key.getKeyLabel() != null) {
            labelPaint.setColor(drawParams.textColor);
            labelPaint.setTextSize(labelTextSize(key) * 1.3f);
            final float baseline = rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
            canvas.drawText(key.getKeyLabel(), rect.centerX(), baseline, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            // Returning false on the down means Android sends the rest of that touch sequence
            // elsewhere.
            return false;
        }
        final int action = event.getActionMasked();
        // For down, up and pointer events the index names the finger that changed; moves look up
        // the tracked finger by id instead.
        final int index = event.getActionIndex();
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(index);
                onDown(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the first key's press as a tap, then starts its own.
                onUp(lastX, lastY);
                activePointerId = event.getPointerId(index);
                onDown(x, y, event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                final int moveIndex = event.findPointerIndex(activePointerId);
                if (moveIndex >= 0) {
                    onMove((int) event.getX(moveIndex), (int) event.getY(moveIndex), event.getEventTime());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A lift by any finger but the tracked one does nothing.
                if (event.getPointerId(index) == activePointerId) {
                    onUp(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops the press without sending any key, then tells the listener.
                cancelTracking();
                listener.onCancelInput();
                break;
            default:
                break;
        }
        // Once a keyboard is set, every event is claimed so the whole sequence keeps coming here.
        return true;
    }

    private void onDown(int x, int y, long time) {
        // Every per-press flag is reset; lastBatchUpdate is kept.
        downX = lastX = x;
        downY = lastY = y;
        downTime = time;
        repeating = false;
        repeatCount = 0;
        longPressed = false;
        inBatchInput = false;
        batchPoints = null;
        final Key2 key = keyDetector.getNearestKey(x, y, false, false);
        setCurrentKey(key);
        if (key == null) {
            return;
        }
        // The press is announced now; the key's code goes out only on lift or through repeats.
        listener.onPressKey(key.getCode(), 0, true);
        // Repeatable keys get auto-repeat instead of a long press; other keys get a long press
        // only with more keys or as shift.
        if (key.isRepeatable()) {
            handler.postDelayed(repeatRunnable, REPEAT_START_DELAY);
        } else if (key.hasMoreKeys() || key.isShift()) {
            handler.postDelayed(longPressRunnable, longPressTimeout);
        }
        // Points are collected from the start even though a gesture is not yet declared, the first
        // at time 0.
        if (isGestureStartKey(key)) {
            batchPoints = new BatchInputPoints();
            batchPoints.addPoint(keyDetector.getTouchX(x), keyDetector.getTouchY(y), 0, 0);
        }
    }

    private boolean isGestureStartKey(Key2 key) {
        // A keyboard with no id counts as not alphabetic; the key code must be a letter code
        // point.
        return gestureEnabled && keyboard.id != null && keyboard.id.isAlphabetKeyboard()
                && Character.isLetter(key.getCode());
    }

    private void onMove(int x, int y, long time) {
        lastX = x;
        lastY = y;
        // While the popup shows, moving only changes which popup key is selected.
        if (popupKeyboard != null) {
            selectPopupKey(x, y);
            return;
        }
        if (batchPoints != null) {
            // Every move adds a point while collecting, so the trace keeps the stretch before the
            // gesture began.
            batchPoints.addPoint(keyDetector.getTouchX(x), keyDetector.getTouchY(y), 0, (int) (time - downTime));
            if (!inBatchInput && currentKey != null) {
                final int dx = x - downX;
                final int dy = y - downY;
                // Squared distances avoid a root: with width 100, a move of 60, 80 gives exactly
                // 10000 and stays a key press, while 61, 80 starts the gesture.
                final int threshold = currentKey.getWidth();
                if (dx * dx + dy * dy > threshold * threshold) {
                    inBatchInput = true;
                    handler.removeCallbacks(longPressRunnable);
                    // The key is unpressed without a release call; onUp later ends the gesture
                    // instead of sending a tap.
                    setCurrentKey(null);
                    listener.onStartBatchInput();
                }
            }
            if (inBatchInput) {
                // A move 40 ms after the last update only extends the trace; one 100 ms or more
                // after it sends the trace.
                if (time - lastBatchUpdate >= GESTURE_UPDATE_INTERVAL) {
                    lastBatchUpdate = time;
                    listener.onUpdateBatchInput(batchPoints);
                }
                // During a gesture no sliding between keys takes place.
                return;
            }
        }
        // Once repeating, the finger stays on the repeating key even if it slides off.
        if (repeating) {
            return;
        }
        final Key2 key = keyDetector.getNearestKey(x, y, true, false);
        if (key != currentKey) {
            // Sliding onto another key moves the press there.
            handler.removeCallbacks(longPressRunnable);
            handler.removeCallbacks(repeatRunnable);
            if (currentKey != null) {
                listener.onReleaseKey(currentKey.getCode(), true);
            }
            setCurrentKey(key);
            if (key != null) {
                listener.onPressKey(key.getCode(), 0, true);
                // After a slide only keys with more keys arm a long press; shift does not, and
                // repeat is not rearmed.
                if (key.hasMoreKeys()) {
                    handler.postDelayed(longPressRunnable, longPressTimeout);
                }
            }
        }
    }

    private void onUp(int x, int y) {
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(repeatRunnable);
        // A gesture ends with the whole trace and no key code; the redraw drops the pressed
        // states.
        if (inBatchInput) {
            inBatchInput = false;
            listener.onEndBatchInput(batchPoints);
            batchPoints = null;
            invalidate();
            return;
        }
        batchPoints = null;
        if (popupKeyboard != null) {
            // Kept before dismissPopupKeys clears the field; lifting with no selection, or on a
            // code-0 key, sends nothing.
            final Key2 selected = popupSelectedKey;
            dismissPopupKeys();
            if (selected != null && selected.getCode() != 0) {
                detectAndSend(selected, x, y);
                listener.onReleaseKey(selected.getCode(), false);
            }
            setCurrentKey(null);
            return;
        }
        final Key2 key = currentKey;
        setCurrentKey(null);
        if (key == null) {
            return;
        }
        // A tap is sent only if neither a repeat nor a long press has acted; the release is
        // reported either way.
        if (!repeating && !longPressed) {
            detectAndSend(key, x, y);
        }
        listener.onReleaseKey(key.getCode(), false);
    }

    private void detectAndSend(Key2 key, int x, int y) {
        // Output-text keys send their text; one without text falls back to sending its code.
        if (key.getCode() == Key2.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
            listener.onTextInput(key.getOutputText());
        } else {
            listener.onCodeInput(key.getCode(), x, y, false);
        }
    }

    private void onLongPress() {
        final Key2 key = currentKey;
        if (key == null) {
            return;
        }
        if (key.isShift()) {
            // A long press on shift locks the capitals.
            longPressed = true;
            // lastX and lastY stand in for the finger position, as the runnable has no event.
            listener.onCodeInput(KeyboardSwitcher.CODE_CAPS_LOCK, lastX, lastY, false);
            return;
        }
        if (!key.hasMoreKeys()) {
            return;
        }
        final KeySizeHint hint = new KeySizeHint(key.getWidth(), key.getHeight());
        popupKeyboard = new KeyboardCenter.KeyboardLayoutBuilder(getContext(), key, this, hint).build();
        final int centerX = key.getX() + key.getWidth() / 2;
        // Centres the popup over the key, then clamps: keyboard width 1080, popup width 300, popup
        // centre 150 and key centre 1050 give 900, clamped to 780; key centre 100 gives -50,
        // clamped to 0.
        popupOriginX = Math.max(0, Math.min(centerX - popupKeyboard.getCenterX(),
                keyboard.occupiedWidth - popupKeyboard.occupiedWidth));
        // Placed just above the key; on the top row it clamps to 0 and overlaps the key.
        popupOriginY = Math.max(0, key.getY() - popupKeyboard.occupiedHeight);
        longPressed = true;
        // Dropping the trace stops later moves from turning into a gesture.
        batchPoints = null;
        // The original key stays currentKey but is drawn unpressed; its preview is hidden while
        // the popup shows.
        key.setPressed(false);
        // Selecting at once means lifting without moving still sends the nearest popup key.
        selectPopupKey(lastX, lastY);
        invalidate();
    }

    private void selectPopupKey(int x, int y) {
        // Finger position turned into popup coordinates.
        final int px = keyDetector.getTouchX(x) - popupOriginX;
        final int py = keyDetector.getTouchY(y) - popupOriginY;
        Key2 best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Key2 key : popupKeyboard.getKeys()) {
            if (key.getCode() == 0) {
                continue;
            }
            // Only the row matters until the finger enters the popup; then the nearest key.
            final int d = key.squaredDistanceToEdge(px, Math.min(Math.max(py, 0), popupKeyboard.occupiedHeight - 1));
            // Strictly smaller, so on a tie the earlier key wins.
            if (d < bestDistance) {
                bestDistance = d;
                best = key;
            }
        }
        // Pressed states change and a redraw happens only when the selection changes.
        if (best != popupSelectedKey) {
            if (popupSelectedKey != null) {
                popupSelectedKey.setPressed(false);
            }
            popupSelectedKey = best;
            if (best != null) {
                best.setPressed(true);
            }
            invalidate();
        }
    }

    private void dismissPopupKeys() {
        if (popupSelectedKey != null) {
            popupSelectedKey.setPressed(false);
        }
        popupKeyboard = null;
        popupSelectedKey = null;
        invalidate();
    }

    /**
     * Keeps exactly one key pressed, always the one held in currentKey, clearing the old key's
     * state before setting the new.
     */
    private void setCurrentKey(Key2 key) {
        if (currentKey != null) {
            currentKey.setPressed(false);
        }
        currentKey = key;
        if (key != null) {
            key.setPressed(true);
        }
        invalidate();
    }

    /**
     * Resets tracking without telling the listener; callers that need to notify it do so
     * themselves. longPressed is left for the next onDown to clear.
     */
    private void cancelTracking() {
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(repeatRunnable);
        if (popupKeyboard != null) {
            dismissPopupKeys();
        }
        inBatchInput = false;
        batchPoints = null;
        repeating = false;
        if (currentKey != null) {
            currentKey.setPressed(false);
            currentKey = null;
        }
        invalidate();
    }

    // ---- The preview of a text key outside the keys (the toolbar's e-mail and number row) ----

    /** The text shown in the preview bubble, or null when none is shown. */
    private String previewText;
    /**
     * Used as given, in view coordinates, because the bubble is drawn after the canvas is
     * restored.
     */
    private final RectF previewRect = new RectF();
    private int previewTextSize;

    /**
     * Shows text in a bubble at x, y (width by height pixels); textSize 0 sizes the text to the
     * bubble.
     */
    public void showKeyPreview(String text, int x, int y, int width, int height, int textSize) {
        // With previews off, this call leaves the current state as it is.
        if (!keyPreviewEnabled) {
            return;
        }
        previewText = text;
        previewRect.set(x, y, x + width, y + height);
        previewTextSize = textSize;
        invalidate();
    }

    /**
     * Clears the bubble and redraws only when one is showing.
     */
    public void dismissKeyPreview(KeyboardState state) {
        if (previewText != null) {
            previewText = null;
            invalidate();
        }
    }

    private void drawTextPreview(Canvas canvas) {
        if (previewText == null) {
            return;
        }
        keyPaint.setColor(drawParams.pressedKeyColor);
        canvas.drawRoundRect(previewRect, 8, 8, keyPaint);
        labelPaint.setColor(drawParams.textColor);
        // A size of 0 fits the text to the bubble: height 100 gives 60 px.
        labelPaint.setTextSize(previewTextSize > 0 ? previewTextSize : previewRect.height() * 0.6f);
        final float baseline = previewRect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
        canvas.drawText(previewText, previewRect.centerX(), baseline, labelPaint);
    }
}
