/*
 * A menu item that builds and holds its view, carries a key, three icon resources, an enabled flag
 * and a state, and reports clicks to a listener.
 */
package com.bralerix.menubar.item;

import android.content.Context;
import android.view.View;

public interface MenuItem2 {
    View getView();

    View createView(Context context);

    void setKey(String key);
    String getKey();

    void setNormalIconRes(int res);
    void setActiveIconRes(int res);
    void setDisabledIconRes(int res);

    void setListener(OnMenuItemClickListener listener);

    void setEnabled(boolean enabled);
    boolean isEnabled();


    /**
     * ImageMenuItem uses 1 for normal, 2 for active and 3 for disabled. Any other value shows the
     * normal icon.
     */
    void setState(int state);
}
