/*
 * An empty marker span; as a NoCopySpan it is left behind when spanned text is copied or sliced.
 */
package com.bralerix.open;

import android.text.NoCopySpan;

class NoCopyMarkerSpan implements NoCopySpan {
}
