/*
 * Reports whether the input method can use hardware acceleration: never below Jelly Bean MR1, by
 * asking the service up to KitKat, and always from Lollipop on.
 */
package com.bralerix.inputmethod.util;

import android.inputmethodservice.InputMethodService;
import android.os.Build;

public final class HardwareAccelerationCheck {

    public static boolean supportsHardwareAcceleration(InputMethodService inputMethodService) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // This call also asks the service to enable acceleration, so it has an effect rather
            // than being only a check.
            return inputMethodService.enableHardwareAcceleration();
        }
        return true;
    }
}
