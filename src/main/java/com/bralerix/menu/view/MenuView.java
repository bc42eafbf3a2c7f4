package com.bralerix.menu.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Both suspend calls only mark the panel for rebuilding. Nothing is shown or hidden until show or
 * hide is called.
 */
public interface MenuView {
    // force the menu layout to be rebuilt on the next show
    void suspendShowing();

    // show menu
    void show(Context context, RelativeLayout rootView);

    // hide menu immediately
    void hideImmediately(RelativeLayout rootView);

    // set menu view listener
    void setMenuListener(MenuViewImpl.MenuListener listener);

    // force the menu layout to be rebuilt on the next show
    void suspendHiding();

    // hide menu with animation
    void hide(RelativeLayout rootView);

    // whether the menu panel is showing
    boolean isShowing();

}
