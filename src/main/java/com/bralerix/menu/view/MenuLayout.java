/*
 * Full-screen menu panel: icon tabs in a TabLayout drive a ViewPager of MenuPage views, with a
 * backdrop, a close button and a container for pop-ups. setupMenus must run before show, because
 * show and hideAnimated index menus by the pager's current item. show attaches the panel to a root
 * layout and slides it in; hideAnimated slides it out and removes it after 300 ms. The animating
 * flag keeps the two from overlapping. The pager is hidden while a pop is shown. Close clicks,
 * showing and hiding are reported to a MenuListener.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menu.MenuAnimator;
import com.bralerix.menu.view.item.MenuPage;
import com.bralerix.menu.view.pop.PopItem;
import com.bralerix.menu.view.pop.PopViewGroup;
import com.bralerix.menu.view.theme.MenuTheme;

import java.util.ArrayList;
import java.util.List;

public class MenuLayout extends RelativeLayout implements PopViewGroup.PopListener, View.OnClickListener {

    protected LayoutInflater inflater;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected View backdrop;
    // 关闭按钮
    protected ImageView closeButton;
    protected PopViewGroup popContainer;
    protected List<MenuPage> menus = new ArrayList<>();
    /**
     * True from the start of show or hideAnimated until their delayed runnable clears it.
     * Meanwhile show returns at once, and hideAnimated skips its slide and removal.
     */
    protected boolean animating = false;
    private MenuViewImpl.MenuListener menuListener;

    public MenuLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        context.setTheme(R.style.ay);
        inflater.inflate(R.layout.ex, this);

        tabLayout = (TabLayout) findViewById(R.id.qs);
        viewPager = (ViewPager) findViewById(R.id.ii);
        viewPager.setVisibility(View.VISIBLE);
        popContainer = (PopViewGroup) findViewById(R.id.os);
        popContainer.setPopListener(this);
        backdrop = findViewById(R.id.qq);
        closeButton = (ImageView) findViewById(R.id.qr);
        closeButton.setOnClickListener(this);
        // The pager first keeps one page on each side of the current one; the first tab selection
        // raises this to the page count.
        viewPager.setOffscreenPageLimit(1);
    }

    private void setPager(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    public void clearPopViews() {
        View pop;
        // Walking from the last child down keeps the indexes of children not yet visited valid
        // while views are removed. Removed ViewGroups are also emptied.
        for (int i = popContainer.getChildCount() - 1; i >= 0; i--) {
            pop = popContainer.getChildAt(i);
            popContainer.removeView(pop);
            if (pop instanceof ViewGroup) {
                ((ViewGroup) pop).removeAllViews();
            }
        }

    }

    public void setupMenus(final Context context, final ArrayList<MenuPage> menus, ViewGroup mainContainer) {
        this.menus = menus;
        // The adapter takes mainContainer's size once, here; getWidth and getHeight return 0 for a
        // container that is not yet laid out.
        MenuPagerAdapter pagerAdapter = new MenuPagerAdapter(mainContainer);
        viewPager.setAdapter(pagerAdapter);
        final int defaultColor = context.getResources().getColor(R.color.fy);
        final int selectedColor = context.getResources().getColor(R.color.fx);
        closeButton.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
        // setupWithViewPager builds one tab per adapter page, so tab i matches menus.get(i). The
        // icons are set after it because it replaces any tabs already present.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < menus.size(); i++) {
            MenuPage item = menus.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setIcon(item.getIconRes());
                if (tab.getIcon() != null) {
                    if (i == 0) {
                        tab.getIcon().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                    } else {
                        tab.getIcon().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                }
                // Any open pop is hidden when the tab changes.
                refreshPopItems();
                StatsReporter.trackEvent(context, "keyboard_menu", menus.get(tab.getPosition()).getTag(), "show");
                viewPager.setOffscreenPageLimit(menus.size());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
                }
                // The page being left gets onDetach; the page coming in is refreshed by
                // onPageSelected below.
                menus.get(tab.getPosition()).onDetach();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                }
                refreshPopItems();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes as well as tab taps, and refreshes the page that became current.
                menus.get(position).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setTheme(MenuTheme theme) {

    }

    public void show(RelativeLayout rootLayout) {
        if (animating) {
            return;
        }
        animating = true;
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
        // addView throws IllegalStateException for a view that still has a parent, so the panel is
        // first removed from any earlier one.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        rootLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MenuAnimator animator = new MenuAnimator();
        // 200 ms equals the slides' start offset. The runnable therefore clears animating,
        // refreshes the current page and calls onMenuShown as the 300 ms slides begin, about 300
        // ms before they end.
        long showDelay = 200;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                menus.get(viewPager.getCurrentItem()).refresh();
                if (menuListener != null) {
                    menuListener.onMenuShown();
                }
            }
        }, showDelay);
        animator.enterFromBottom(backdrop, 300L, 200L);
        animator.enterFromTop(viewPager, 300L, 200L);
    }

    public void refreshPopItems() {
        for (int i = 0; i < popContainer.getChildCount(); i++) {
            View v = popContainer.getChildAt(i);
            // Only children tagged with a PopItem are hidden, each through its own hide call on
            // popContainer; other children stay.
            if (v.getTag() instanceof PopItem) {
                PopItem popItem = (PopItem) v.getTag();
                popItem.hide(popContainer);
            }
        }
    }

    public void detach(RelativeLayout rootView) {
        // Removes the panel at once, without animation, and without checking or changing animating
        // or calling the listener.
        clearPopViews();
        rootView.removeView(this);
    }

    @Override
    public void onPopShown() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPopHidden() {
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    public void hideAnimated(final RelativeLayout rootView) {
        // The listener gets onMenuHidden and the current page gets onDetach even when an animation
        // is already running; in that case only the slide and removal are skipped.
        if (menuListener != null) {
            menuListener.onMenuHidden();
        }
        menus.get(viewPager.getCurrentItem()).onDetach();
        if (animating) {
            return;
        }
        animating = true;
        refreshPopItems();
        MenuAnimator animator = new MenuAnimator();
        animator.exitToBottom(backdrop, 300L, 0L);
        animator.exitToTop(viewPager, 300L, 0L);
        // Removal waits 300 ms, the exit slides' duration with no offset, and then clears
        // animating.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.removeView(MenuLayout.this);
                animating = false;
            }
        }, 300L);
    }

    public List<MenuPage> getMenus() {
        return menus;
    }

    public ViewGroup getPopContainer() {
        return popContainer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button only notifies the listener; hiding the panel is left to it.
            case R.id.qr:
                if (menuListener != null) {
                    menuListener.onCloseClicked();
                }
                break;
            default:
        }
    }

    public void setMenuListener(MenuViewImpl.MenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Creates each page view on demand at a fixed size taken once at construction. A 1080 by 800
     * container with R.dimen.a4 of 48 px gives pages of 1080 by 752.
     */
    public class MenuPagerAdapter extends PagerAdapter {
        protected int width;
        protected int height;

        public MenuPagerAdapter(ViewGroup mainContainer) {
            int paddingTopPx = getContext().getResources().getDimensionPixelOffset(R.dimen.a4);
            this.width = mainContainer.getWidth();
            this.height = mainContainer.getHeight() - paddingTopPx;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTag();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the key returned to the pager, and isViewFromObject compares it
            // by identity. A page whose view is destroyed is built again by createView when it is
            // next needed.
            View view = menus.get(position).createView(inflater, container, width, height);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
