package com.bralerix.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Interface for a PageIndicator to the {@link ViewPager}. The ViewPager can call these methods to
 * update the PageIndicator on state changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager
     */
    void setViewPager(ViewPager view);

}
