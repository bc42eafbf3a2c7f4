package com.android.inputmethod.keyboard;

/**
 * The key geometry a dictionary may use to weigh mistyped neighbouring keys. The dictionaries of
 * this keyboard only take it as an argument; they judge key nearness on their own layout table.
 */
public class ProximityInfo {
}
