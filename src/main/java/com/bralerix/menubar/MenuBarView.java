/*
 * Base menu-bar item in the expanded suggestion area; subclasses only choose one or two rows.
 * inflateView builds the item group through MenuBarHelper and makes an input listener that keeps
 * item states current. onShow registers that listener and onHide removes it. Taps run the matching
 * helper action or open a sticker or gif popup, and are then logged.
 */
package com.bralerix.menubar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.InputUpdateListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.suggestions.expand.BaseExpandItem;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menubar.item.GifMenuItem;
import com.bralerix.menubar.item.MenuItem2;
import com.bralerix.menubar.item.MenuGroup;
import com.bralerix.menubar.item.OnMenuItemClickListener;
import com.bralerix.menubar.item.StickerMenuItem;
import com.bralerix.popup.PopupManager;

import java.util.List;

public abstract class MenuBarView extends BaseExpandItem implements OnMenuItemClickListener {

    protected MenuGroup menu;
    protected View rootView;
    /**
     * Created in inflateView, added to the input handler in onShow and removed in onHide, so
     * inflateView must run before onShow.
     */
    private InputUpdateListener listener;

    public MenuBarView() {
        // With the feature enabled the bar starts expanded and the image guide is marked as shown;
        // otherwise it starts collapsed.
        if (MenuBarHelper.getInstance().isFeatureEnabled()) {
            setExpanded(true);
            MenuBarHelper.getInstance().markImageGuideShown();
        } else {
            setExpanded(false);
        }
    }

    @Override
    protected View inflateView(ViewGroup viewParent, boolean isHighContract) {
        rootView = viewParent;
        // The subclass row count decides whether the formatting items are included.
        menu = MenuBarHelper.getInstance().buildMenu(getRowCount(), this);
        listener = new InputUpdateListener() {
            @Override
            public void onInputUpdate(int visibleLeft, int visibleTop, int visibleRight, int visibleBottom, int offsetLeftAndRight, int offsetTopAndBottom) {
                // Only enabled items are refreshed, each with the state getItemSpan gives for its
                // key.
                List<MenuItem2> items = menu.getEnabledItems();
                if (items != null) {
                    for (MenuItem2 item : items) {
                        item.setState(MenuBarHelper.getInstance().getItemSpan(item.getKey()));
                    }
                }
            }
        };
        return menu.getView(viewParent);
    }

    @Override
    public void onItemClick(MenuItem2 item) {
        if (item == null) {
            return;
        }
        final String key = item.getKey();
        // While the emoji-letter style is active only the emoji_letter key acts; other taps are
        // ignored and not logged.
        if (key.equals("emoji_letter") || !MenuBarHelper.getInstance().isCoolFontActive()) {
            String emojiKey = "";
            switch (key) {
                case "bold":
                    MenuBarHelper.getInstance().insertWrapper("*");
                    emojiKey = "bold";
                    break;
                case "italic":
                    MenuBarHelper.getInstance().insertWrapper("_");
                    emojiKey = "italic";
                    break;
                case "strike_through":
                    MenuBarHelper.getInstance().insertWrapper("~");
                    emojiKey = "strikethrough";
                    break;
                case "emoji_letter":
                    MenuBarHelper.getInstance().applyMenu(menu);
                    emojiKey = "emoji";
                    break;
                case "sticker":
                    // Sticker and gif need text around the cursor: with an empty 10-character
                    // window a toast is shown and the method returns before any popup or log.
                    if (TextUtils.isEmpty(MenuBarHelper.getInstance().getTextBeforeCursor())) {
                        Context context = item.getView().getContext();
                        Toast.makeText(context, context.getString(R.string.fl), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StickerMenuItem stickerMenuItem = new StickerMenuItem();
                    PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), stickerMenuItem);
                    emojiKey = "sticker";
                    break;
                case "gif":
                    if (TextUtils.isEmpty(MenuBarHelper.getInstance().getTextBeforeCursor())) {
                        Context context = item.getView().getContext();
                        Toast.makeText(context, context.getString(R.string.fk), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    GifMenuItem gifMenuItem = new GifMenuItem();
                    PopupManager.getInstance().show(KeyboardSwitcher.getInstance().getMainKeyboardView(), gifMenuItem);
                    emojiKey = "gif";
                    break;
            }
            // Keys not handled above leave emojiKey empty, so no click event is logged.
            if (!TextUtils.isEmpty(emojiKey)) {
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_menubar",
                        "click", "item",
                        "category", emojiKey);
            }
        }
    }

    protected abstract int getRowCount();

    @Override
    public void onHide() {
        super.onHide();
        // Only an emoji-letter style applied here is undone; another style the user chose stays.
        if (MenuBarHelper.getInstance().isCoolFontActive()) {
            // Passing false writes back the saved style instead of the emoji-letter style.
            MenuBarHelper.getInstance().applyMenuWithStyle(menu, false);
        }
        LatinIME.instance.inputHandler.removeInputUpdateListener(listener);
    }


    @Override
    public void onShow() {
        super.onShow();
        LatinIME.instance.inputHandler.addInputUpdateListener(listener);
        // A show event is logged only when the current package maps to a known label.
        String appName = MenuBarHelper.getInstance().getCurrentAppName();
        if (!TextUtils.isEmpty(appName)) {
            StatsReporter.logEvent(IMEApplication.getInstance(),
                    "keyboard_menubar", "show",
                    "item", "im_name", appName);
        }
    }
}
