package com.bralerix.coolfont;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.widget.viewpagerindicator.PageIndicator;

/**
 * Draws one drawable per ViewPager page, the selected one for the current page. Each dot is
 * dotSize wide and high, with a gap of dotSize between dots.
 */
public class DotPageIndicator extends View implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int currentItem;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private boolean centered;
    private int dotSize;

    /**
     * Construct a PageIndicator that has no style.
     */
    public DotPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Construct a PageIndicator with a default style defined by default themes.
     */
    public DotPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ut);
    }

    /**
     * Construct a PageIndicator with a certain attr.
     */
    public DotPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In edit mode the drawables stay null. onDraw still returns early because no pager is
        // bound.
        if (isInEditMode()) {
            return;
        }

        Resources res = getResources();
        //Load defaults from resources
        selectedDrawable = res.getDrawable(R.drawable.a0r);
        unselectedDrawable = res.getDrawable(R.drawable.a0s);
        final boolean defaultCentered = res.getBoolean(R.bool.v);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyleAttr, 0);

        // Styled attribute index 1 gives centering, 5 the dot size and 0 the background, each with
        // a resource default.
        centered = a.getBoolean(1, defaultCentered);
        dotSize = a.getDimensionPixelSize(5, res.getDimensionPixelSize(R.dimen.i4));

        // Optional background drawable from the style
        Drawable background = a.getDrawable(0);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        a.recycle();
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without a pager there is no page count, so the spec size is used as is.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = viewPager.getAdapter().getCount();
            // Count dots plus count-1 gaps, all dotSize wide: 4 pages at 10px give 40+30 = 70px
            // plus horizontal padding.
            result = (int)(getPaddingLeft() + getPaddingRight()
                            + (count * dotSize) + (count - 1) * dotSize);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = dotSize + getPaddingTop() + getPaddingBottom();
            //Respect AT_MOST value if that was that is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    // Page change callbacks are forwarded to the listener set via setOnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the position so the next draw highlights it, then forwards it to the listener.
        currentItem = position;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // If the adapter shrank below the current index, this clamps to the last page.
        // setCurrentItem invalidates, so drawing happens on the next pass.
        if (currentItem >= count) {
            setCurrentItem(count - 1);
            return;
        }
        // Each step is a dot plus an equal gap, and the trailing gap is dropped: 4 pages at 10px
        // give 4*20-10 = 70px.
        int length = dotSize + dotSize;
        int width = count * length - dotSize;
        int paddingLeft = 0;

        if (centered) {
            // Centering example: a 200px view with 70px of dots starts at 100-35 = 65. Left
            // padding is not applied, so uncentered dots start at x 0.
            paddingLeft = (int) (((getWidth() / 2.0f) - ((width) / 2.0f)) + 0);
        }

        for (int i = 0; i < count; i++) {
            int start = paddingLeft + (i * length);
            int stop = start + dotSize;

            Drawable drawable = (i == currentItem) ? selectedDrawable : unselectedDrawable;
            // Dots sit at the top, from y 0 to dotSize; top padding is not applied here.
            drawable.setBounds(start, 0, stop, dotSize);
            drawable.draw(canvas);
        }
    }

    /**
     * Calculate the dimensions of this PageIndicator
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentItem = savedState.savedPage;
        // Requests layout so the restored page is measured and drawn.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedPage = currentItem;
        return savedState;
    }

    /**
     * Requires a bound pager, otherwise throws IllegalStateException. The item is not
     * range-checked here; onDraw clamps it.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentItem = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again is a no-op. The indicator takes the pager's single
        // page-change listener slot, so other listeners go through setOnPageChangeListener.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            //Clear us from the old pager
            this.viewPager.setOnPageChangeListener(null);
        }
        // The pager must already have an adapter, since measuring and drawing read its page count.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    static class SavedState extends BaseSavedState {
        int savedPage;
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            savedPage = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPage);
        }
    }
}
