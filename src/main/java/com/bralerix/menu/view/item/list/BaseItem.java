/*
 * Menu list item with an icon, a title and an optional badge. Values set before createView are
 * stored and then applied when the view is built, and setters called afterwards update the view
 * directly. createView also creates the click callback that forwards taps to the ItemListener.
 */
package com.bralerix.menu.view.item.list;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.kikatech.ime.indian.R;
import com.bralerix.push.PushRedDots;

public class BaseItem extends MenuItem {
    protected int iconRes;
    protected Drawable icon;
    protected String title;
    protected ClickCallback clickCallback;
    protected ImageView iconView;
    protected ItemListener listener;
    private ImageView badgeView;
    private boolean showBadge = false;

    @Override
    public View createView(LayoutInflater inflater) {
        super.createView(inflater);
        view = inflater.inflate(R.layout.ev, null);
        setTitle(title);
        // A positive resource id wins over the drawable; ItemBuilder's default of -1 falls through
        // to setIcon.
        if (iconRes > 0) {
            setIconRes(iconRes);
        } else {
            setIcon(icon);
        }
        badgeView = (ImageView) view.findViewById(R.id.qo);
        // showBadge takes effect only here, at creation; later changes need a call to updateBadge.
        updateBadge(showBadge);
        clickCallback = new ClickCallback() {
            @Override
            public void onClick(MenuItem item) {
                if (listener != null) {
                    listener.onItemClick(BaseItem.this);
                }
            }
        };
        return view;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        if (view != null) {
            iconView = (ImageView)view.findViewById(R.id.fz);
            iconView.setImageResource(iconRes);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (view != null) {
            iconView = (ImageView)view.findViewById(R.id.fz);
            iconView.setImageDrawable(icon);
        }
    }

    public void setRedDotType(PushRedDots.RedDotType redDotType) {
        // The badge shows only when the flag for this red-dot type equals 1.
        showBadge = PushRedDots.getFlag(redDotType) == 1;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        if (view != null) {
            AppCompatTextView titleView = (AppCompatTextView) view.findViewById(R.id.bo);
            titleView.setText(title);
        }
    }

    @Override
    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setShowBadge(boolean show) {
        this.showBadge = show;
    }

    /**
     * Requires createView first, since badgeView is only looked up there.
     */
    public void updateBadge(boolean showBadge) {
        if (showBadge) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public interface ItemListener {
        void onItemClick(BaseItem item);
    }

}
