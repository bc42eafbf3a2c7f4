/*
 * Menu item with a toggle switch. createView inflates the switch layout and applies the initial
 * state. Each tap flips the state, swaps the icon between the on and off resources, and then
 * notifies the SwitchListener. Setters and the builder only store values until createView runs.
 */
package com.bralerix.menu.view.item.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.kikatech.ime.indian.R;

public class SwitchItem extends BaseItem {

    protected boolean checked = false;
    protected boolean initialChecked = false;
    protected int onIconRes;
    protected int offIconRes;

    protected SwitchCompat switchView;
    protected SwitchListener switchListener;
    protected SharedPreferences preferences;

    public SwitchItem(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // super.createView is not called, so no badge view or BaseItem click callback is set up
        // for this item.
        view = inflater.inflate(R.layout.ey, null);
        switchView = (SwitchCompat) view.findViewById(R.id.qt);
        setTitle(title);
        // The icon set here is replaced at once by setChecked, which picks the on or off resource.
        setIconRes(iconRes);
        // checked restarts from initialChecked every time the view is created.
        checked = initialChecked;
        setChecked(checked);
        clickCallback = new ClickCallback() {
            @Override
            public void onClick(MenuItem item) {
                // The state flips before the listener runs, so isChecked already reports the new
                // value.
                setChecked(!checked);
                if (switchListener != null) {
                    switchListener.onSwitchChanged(SwitchItem.this);
                }
            }
        };
        return view;
    }

    public void setListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setOnIconRes(int iconRes) {
        this.onIconRes = iconRes;
    }

    public void setOffIconRes(int iconRes) {
        this.offIconRes = iconRes;
    }

    /**
     * Needs createView first, since switchView is only looked up there; the icon follows the state
     * through setIconRes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setIconRes(onIconRes);
        } else {
            setIconRes(offIconRes);
        }
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setInitialChecked(boolean checked) {
        this.initialChecked = checked;
    }

    public interface SwitchListener {
        void onSwitchChanged(SwitchItem item);
    }

    /**
     * Wraps one SwitchItem made up front; build returns that same instance each time, so every
     * setter writes straight to it.
     */
    public static class SwitchItemBuilder {
        protected SwitchItem item;
        public SwitchItemBuilder(Context context) {
            item = new SwitchItem(context);
        }

        public SwitchItem build() {
            return item;
        }

        public SwitchItemBuilder setOnIconRes(int resId) {
            item.setOnIconRes(resId);
            return this;
        }

        public SwitchItemBuilder setOffIconRes(int resId) {
            item.setOffIconRes(resId);
            return this;
        }

        public SwitchItemBuilder setTitle(String title) {
            item.setTitle(title);
            return this;
        }

        public SwitchItemBuilder setListener(SwitchListener listener) {
            item.setListener(listener);
            return this;
        }

        public SwitchItemBuilder setInitialChecked(boolean checked) {
            item.setInitialChecked(checked);
            return this;
        }

    }
}
