package com.bralerix.widget.viewpagerindicator;

/**
 * One entry of a page indicator. index is the position of the first page the entry stands for.
 */
public class IndicatorItem {
    public int index;
}
