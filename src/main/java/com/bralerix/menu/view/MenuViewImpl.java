/*
 * Keeps at most one MenuLayout behind a weak reference and decides on each show whether to reuse
 * it or build a new one. A new layout is built when none was made yet, when the last one was
 * garbage collected, or when suspendShowing or suspendHiding set suspended. hide and
 * hideImmediately do nothing, and isShowing returns false, when no layout is held.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.menu.view.item.MenuPage;
import com.bralerix.menu.view.item.UcenterItem;
import com.bralerix.menu.view.grid.GridMenu;
import com.bralerix.menu.view.grid.KeyboardMenuItems;
import com.bralerix.menu.view.grid.SettingsMenuItems;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuViewImpl implements MenuView {

    // when set, the next show() builds a new layout
    protected boolean suspended = false;
    protected WeakReference<MenuLayout> menuLayoutRef;
    protected MenuListener listener;

    @Override
    public void suspendShowing() {
        suspended = true;
    }

    private MenuLayout createMenuLayout(Context context, ViewGroup mainContainer) {
        MenuLayout menuLayout = new MenuLayout(context);
        // Pages are built with this layout's popContainer, so their pop-ups open inside it.
        ArrayList<MenuPage> items = createMenuItems(context, menuLayout.getPopContainer());
        menuLayout.setupMenus(context, items, mainContainer);
        // The listener is copied into the layout now; a later setMenuListener reaches it only
        // after the next rebuild.
        menuLayout.setMenuListener(listener);
        menuLayoutRef = new WeakReference<MenuLayout>(menuLayout);
        return menuLayout;
    }

    private ArrayList<MenuPage> createMenuItems(Context context, ViewGroup popContainer) {
        ArrayList<MenuPage> menus = new ArrayList<>();
        GridMenu keyboard = new KeyboardMenuItems(popContainer).createMenuEntry(context, popContainer);
        GridMenu settings = new SettingsMenuItems(popContainer).createMenuEntry(context, popContainer);
        menus.add(keyboard);
        menus.add(settings);
        // List order fixes tab order: keyboard at 0, settings at 1, UcenterItem at 2.
        menus.add(new UcenterItem());
        return menus;
    }

    @Override
    public void show(Context context, RelativeLayout rootView) {
        MenuLayout menuLayout;
        if (menuLayoutRef == null || menuLayoutRef.get() == null || suspended) {
            menuLayout = createMenuLayout(context, rootView);
            // Cleared after a rebuild so that only the next show rebuilds, not every later one.
            suspended = false;
        } else {
            menuLayout = menuLayoutRef.get();
        }
        menuLayout.show(rootView);
    }

    @Override
    public void hideImmediately(RelativeLayout rootView) {
        if (menuLayoutRef != null) {
            MenuLayout menuLayout = menuLayoutRef.get();
            if (menuLayout != null) {
                menuLayout.detach(rootView);
                // detach reports nothing itself, so onMenuHidden is sent here.
                if (listener != null) {
                    listener.onMenuHidden();
                }
            }
        }
    }

    @Override
    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void suspendHiding() {
        suspended = true;
    }

    @Override
    public void hide(RelativeLayout rootView) {
        if (menuLayoutRef != null) {
            MenuLayout menuLayout = menuLayoutRef.get();
            if (menuLayout != null) {
                menuLayout.hideAnimated(rootView);
            }
        }
    }

    @Override
    public boolean isShowing() {
        if (menuLayoutRef != null) {
            MenuLayout menuLayout = menuLayoutRef.get();
            // Being attached to any parent counts as showing, including during the 300 ms exit
            // slide before removal.
            return menuLayout != null && menuLayout.getParent() != null;
        }
        return false;
    }

    public interface MenuListener {
        public void onMenuShown();

        public void onMenuHidden();

        public void onCloseClicked();
    }
}
