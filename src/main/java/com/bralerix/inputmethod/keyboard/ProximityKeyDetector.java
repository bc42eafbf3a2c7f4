package com.bralerix.inputmethod.keyboard;

/**
 * Picks the key with the smallest squaredDistanceToEdge(x, y) value that is strictly below a squared margin; when
 * nothing is below it, the result is null.
 */
public final class ProximityKeyDetector extends KeyDetector {
    private final int thresholdSquared;
    private final int thresholdSquaredDouble;

    public ProximityKeyDetector(float keySelectionMargin) {
        super(0.0f);
        // The margin is squared and then truncated, so a margin of 10.5 gives 110 and the doubled
        // limit is 220.
        this.thresholdSquared = (int) (keySelectionMargin * keySelectionMargin);
        this.thresholdSquaredDouble = this.thresholdSquared * 2;
    }

    @Override // com.bralerix.inputmethod.keyboard.KeyDetector
    public boolean usesProximity() {
        return true;
    }

    @Override // com.bralerix.inputmethod.keyboard.KeyDetector
    public Key2 getNearestKey(int xIn, int yIn, boolean isStep, boolean ignoreThumbOffset) {
        int x = getTouchX(xIn);
        int y = getTouchY(yIn);
        Key2 nearestKey = null;
        // A touch with negative raw y gets the doubled limit.
        int nearestDistance = yIn < 0 ? this.thresholdSquaredDouble : this.thresholdSquared;
        for (Key2 key : getKeyboard().getKeys()) {
            int distance = key.squaredDistanceToEdge(x, y);
            if (distance < nearestDistance) {
                nearestKey = key;
                nearestDistance = distance;
            }
        }
        return nearestKey;
    }
}
