package com.bralerix.inputmethod.keyboard;

/**
 * Finds the key under a touch point: the touch is moved by the keyboard's offset in its view and
 * the key containing it, or the nearest key within the hysteresis distance, is chosen.
 */
public class KeyDetector {
    private final int keyHysteresisDistanceSquared;
    private Keyboard keyboard;
    private int correctionX;
    private int correctionY;

    public KeyDetector(float keyHysteresisDistance) {
        keyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
    }

    public void setKeyboard(Keyboard keyboard, float correctionX, float correctionY) {
        this.keyboard = keyboard;
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public int getTouchX(int x) {
        return x + correctionX;
    }

    public int getTouchY(int y) {
        return y + correctionY;
    }

    public boolean usesProximity() {
        return false;
    }

    public int getKeyHysteresisDistanceSquared() {
        return keyHysteresisDistanceSquared;
    }

    /** The key at the touch point, else the nearest one closer than the hysteresis distance. */
    public Key2 getNearestKey(int x, int y, boolean isStep, boolean ignoreThumbOffset) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key2 nearest = null;
        int nearestDistance = keyHysteresisDistanceSquared + 1;
        for (Key2 key : keyboard.getKeys()) {
            if (key.getCode() == 0) {
                continue;
            }
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            final int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
