/*
 * A menu-bar item made of one icon whose image follows a numeric state. createView inflates the
 * view and applies the current icon. Clicks go to the listener. setState swaps the icon only once
 * the view exists.
 */
package com.bralerix.menubar.item;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;

import com.kikatech.ime.indian.R;

public class ImageMenuItem implements MenuItem2{
    private View view;
    private AppCompatImageView imageView;
    private String key;
    /**
     * Stored and reported only. It does not affect the icon or whether clicks reach the listener.
     */
    private boolean enabled;
    private int activeIconRes;
    private int disabledIconRes;
    private int normalIconRes;
    /**
     * Starts at 0, which selects no state-specific icon and falls back to the normal icon.
     */
    private int state;
    private OnMenuItemClickListener listener;

    @Override
    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.g_, null);
        imageView = (AppCompatImageView) view.findViewById(R.id.fz);

        // setState may be called before the view exists, when updateIcon does nothing, so the
        // stored state is applied here.
        updateIcon();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(ImageMenuItem.this);
                }
            }
        });
        return view;
    }

    private void updateIcon() {
        if (view != null && imageView != null) {
            int resource = 0;

            // states: 1 = normal, 2 = active, 3 = disabled
            if (state == 1) {
                resource = getNormalIconRes();
            } else if (state == 2) {
                resource = getActiveIconRes();
            } else if (state == 3) {
                resource = getDisabledIconRes();
            }
            // An unset resource of 0 falls back to the normal icon. For example, state 2 with
            // activeIconRes 0 shows normalIconRes, and state 0 does the same.
            resource = resource == 0 ? getNormalIconRes() : resource;
            imageView.setImageResource(resource);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setNormalIconRes(int res) {
        this.normalIconRes = res;
    }

    @Override
    public void setActiveIconRes(int res) {
        this.activeIconRes = res;
    }

    @Override
    public void setDisabledIconRes(int res) {
        this.disabledIconRes = res;
    }

    @Override
    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    @Override
    public void setState(int state) {
        // Setting the same state again is a no-op, so the default state 0 never triggers an
        // update.
        if (state != this.state) {
            this.state = state;
            updateIcon();
        }
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }

    public int getDisabledIconRes() {
        return disabledIconRes;
    }
}
