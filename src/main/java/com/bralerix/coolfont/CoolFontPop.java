package com.bralerix.coolfont;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.menu.view.pop.PopupContent;
import com.bralerix.modularization.CoolFont;
import com.kikatech.ime.indian.R;

/**
 * The keyboard menu's panel for choosing the cool font style: pages of styles, each row written
 * in its style (the chosen one marked), with the page dots of DotPageIndicator under them.
 */
class CoolFontPop extends PopupContent {
    private static final int STYLES_PER_PAGE = 4;

    @Override
    protected View createContentView(final Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.jm);
        final ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (CoolFontModule.STYLES.length + STYLES_PER_PAGE - 1) / STYLES_PER_PAGE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(context);
                page.setOrientation(LinearLayout.VERTICAL);
                int end = Math.min(CoolFontModule.STYLES.length, (position + 1) * STYLES_PER_PAGE);
                for (int i = position * STYLES_PER_PAGE; i < end; i++) {
                    page.addView(createRow(context, CoolFontModule.STYLES[i], this),
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        DotPageIndicator indicator = new DotPageIndicator(context);
        indicator.setViewPager(pager);
        content.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    /** A row showing the menu item's title in style; a tap makes it the keyboard's style. */
    private TextView createRow(final Context context, final String style, final PagerAdapter adapter) {
        TextView row = new TextView(context);
        row.setText(CoolFontModule.toStyle(style, context.getString(R.string.cl)));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setTextColor(context.getResources().getColor(R.color.jb));
        row.setGravity(Gravity.CENTER);
        if (style.equals(CoolFont.getInstance().getCoolFontStyle())) {
            row.setBackgroundResource(R.color.cool_font_selected);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoolFont.getInstance().writeCoolFontStyle(context, style);
                adapter.notifyDataSetChanged();
            }
        });
        return row;
    }
}
