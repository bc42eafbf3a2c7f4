/*
 * Builds the list of feature items for the keyboard's feature grid menu, choosing items from
 * runtime state such as forced-upgrade checks, Maui mode, CoolFont support, feature flags and a
 * date check. getMenuItems appends items to a GridMenu.ItemList in a fixed order and returns its
 * items. Each item carries a listener that either toggles one of this provider's popups in the
 * inherited container or leaves the keyboard for another screen. The popups are fields, so every
 * list one provider builds uses the same instances, and their showing state decides whether a
 * click shows or hides them. Red-dot items clear their push flag on click through checkRedDot, and
 * logItemClick reports the click with or without a push marker.
 */
package com.bralerix.menu.view.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;

import com.app.config.FeatureFlags;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.launch.DailyCheck;
import com.bralerix.launch.MauiManager;
import com.bralerix.menu.view.item.list.AdItem;
import com.bralerix.menu.view.item.list.BaseItem;
import com.bralerix.menu.view.item.list.ItemBuilder;
import com.bralerix.menu.view.item.list.MenuItem;
import com.bralerix.menu.view.pop.PopItem;
import com.bralerix.menu.view.pop.items.ClipboardPopup;
import com.bralerix.menu.view.pop.items.DragDropGridPopup;
import com.bralerix.menu.view.pop.items.ImeGridPopup;
import com.bralerix.menu.view.pop.items.SelectorPopup;
import com.bralerix.modularization.CoolFont;
import com.bralerix.push.PushRedDots;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.RegionUtils;

import java.util.Date;
import java.util.List;

public class KeyboardMenuItems extends BaseMenuItemProvider {

    /**
     * Popups are created once with the provider and reused by every list it builds, so a second
     * click on an item finds its popup showing and hides it.
     */
    protected PopItem themePop = new ImeGridPopup();
    protected PopItem stylePop = new DragDropGridPopup();
    /**
     * Left null until the first CoolFont click fills it from CoolFont.getInstance().
     */
    protected PopItem coolFontPop;
    protected PopItem clipboardPop = new ClipboardPopup();
    protected PopItem selectorPop = new SelectorPopup();

    public KeyboardMenuItems(ViewGroup container) {
        super(container);
    }

    /**
     * The container argument is not used; popups open in the container given to the constructor,
     * and this provider becomes the menu's item source.
     */
    public GridMenu createMenuEntry(Context context, ViewGroup container) {

        return new GridMenu.GridMenuBuilder().setType(R.drawable.gx).setTitle("menu_feature").setItemProvider(this).build();
    }

    @Override
    public List<MenuItem> getMenuItems(final Context context) {
        GridMenu.ItemList itemList = new GridMenu.ItemList();

        // Read once per build and captured by the red-dot listeners, so a click uses the value
        // stored when the list was built; it is -1 when the preference is absent.
        final int pubId = PrefUtils.getInt(context, "pub_id", -1);
        // When DailyCheck forces an upgrade, a badged update item is added first; clicking it
        // opens a store page and logs an update event.
        if (DailyCheck.isUpgradeForced(context)) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.kb)).setIconRes(R.drawable.vy).setShowBadge(true).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    IntentUtils.openUrl(context, "https://play.google.com/store/apps/details?id=com.qisiemoji.inputmethod&referrer=utm_source%3Dkeyboard_menu");
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "update", "item");
                }
            }).build());
        }
        // In Maui mode the theme item is replaced by an item showing the Maui app's name and icon
        // that hides the keyboard and sends Maui info; it is built with buildWithIcon to match
        // setIcon.
        if (MauiManager.getInstance().isMauiModeActive()) {
            itemList.addItem(new ItemBuilder().setTitle(MauiManager.getInstance().getMauiAppName(context)).setIcon(MauiManager.getInstance().getMenuMauiAppIcon(context)).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    KeyboardSwitcher.getInstance().hideSoftKeyboard();
                    MauiManager.getInstance().sendMauiInfo(context);
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "maui", "item");
                }
            }).buildWithIcon());
        } else {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.de)).setIconRes(R.drawable.vx).setRedDotType(PushRedDots.RedDotType.RD_KB_THEME).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    // Each toggle follows the popup's own showing state, and every popup opens
                    // against the same id inside container.
                    if (themePop.isShowing()) {
                        themePop.hide(container);
                    } else {
                        themePop.show(context, container, R.id.qs);
                    }
                    // Logging follows the toggle, so both opening and closing clicks are counted.
                    logItemClick(context, "theme", checkRedDot(item, PushRedDots.RedDotType.RD_KB_THEME, pubId));
                }
            }).build());
        }

        if (CoolFont.isSupport()) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.cl)).setIconRes(R.drawable.vm).setRedDotType(PushRedDots.RedDotType.RD_MENU_COOLFONT).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    // Fetched on the first click and kept, so later clicks check and hide the same
                    // object.
                    if (coolFontPop == null) {
                        coolFontPop = CoolFont.getInstance().getCoolFontPop();
                    }
                    if (coolFontPop.isShowing()) {
                        coolFontPop.hide(container);
                    } else {
                        coolFontPop.show(context, container, R.id.qs);
                    }
                    logItemClick(context, "cool_font", checkRedDot(item, PushRedDots.RedDotType.RD_MENU_COOLFONT, pubId));
                }
            }).build());
        }

        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.fj)).setIconRes(R.drawable.vo).setRedDotType(PushRedDots.RedDotType.RD_MENU_STYLE).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                if (stylePop.isShowing()) {
                    stylePop.hide(container);
                } else {
                    stylePop.show(context, container, R.id.qs);
                }
                logItemClick(context, "emoji", checkRedDot(item, PushRedDots.RedDotType.RD_MENU_STYLE, pubId));

            }
        }).build());

        // The custom theme item exists only when FeatureFlags.customThemeEnabled is set.
        if (FeatureFlags.customThemeEnabled) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.cv)).setIconRes(R.drawable.vn).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    // The keyboard is hidden before the theme creator activity starts.
                    KeyboardSwitcher.getInstance().hideSoftKeyboard();
                    Intent intent = ThemeCreatorActivity.createIntent(context);
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                    // that is not an Activity; CLEAR_TOP reuses an existing creator in that task
                    // instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // -1 marks an item without a red dot, so logItemClick logs the plain event.
                    logItemClick(context, "customized_theme", -1);
                }
            }).build());
        }
        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.ci)).setIconRes(R.drawable.vl).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                if (clipboardPop.isShowing()) {
                    clipboardPop.hide(container);
                } else {
                    clipboardPop.show(context, container, R.id.qs);
                }
                logItemClick(context, "clip_board", -1);
            }
        }).build());

        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.dc)).setIconRes(R.drawable.vu).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                if (selectorPop.isShowing()) {
                    selectorPop.hide(container);
                } else {
                    selectorPop.show(context, container, R.id.qs);
                }
                logItemClick(context, "selector", -1);
            }
        }).build());

        // At most one of the next three items is added: in Maui mode a switch back to the default
        // keyboard, otherwise a switch to the Maui app when the install came from Maui, otherwise
        // the Christmas item when shouldShowChristmas allows it.
        if (MauiManager.getInstance().isMauiModeActive()) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.cz)).setIconRes(R.mipmap.b).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    MauiManager.getInstance().showMenuTip();
                    Analytics.Extra extra = Analytics.newExtra();
                    extra.putExtra("switch_to", "default");
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "switch_keyboard", "item", extra);
                }
            }).build());
            // Logged each time the list is built in Maui mode, not on click.
            StatsReporter.logEvent(context, "keyboard_menu_setting", "maui", "show");
        } else if (PrefUtils.getBoolean(context, "is_install_from_maui")) {
            itemList.addItem(new ItemBuilder().setTitle(MauiManager.getInstance().getMauiAppName(context)).setIcon(MauiManager.getInstance().getMenuMauiAppIcon(context)).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    MauiManager.getInstance().showGuideTip(context);
                    Analytics.Extra extra = Analytics.newExtra();
                    // switch_to carries MauiManager's package name here, where the Maui-mode
                    // branch sends "default".
                    extra.putExtra("switch_to", MauiManager.getInstance().pkgName);
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "switch_keyboard", "item", extra);
                }
            }).buildWithIcon());
        } else if (shouldShowChristmas(context)) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.ch)).setIconRes(R.drawable.vk).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    KeyboardSwitcher.getInstance().hideSoftKeyboard();
                    logItemClick(context, "christmas", -1);
                    Intent intent = WebPageActivity.createIntent(context,
                            RegionUtils.appendRegion("http://christmas.holiday-pages.example", "indian"),
                            context.getString(R.string.ch), "kb_menu");
                    context.startActivity(intent);
                }
            }).build());
        }

        // The ad item is added only outside Maui mode and when AdsManager reports ads as
        // unsupported; its listener does nothing on click.
        if (!MauiManager.getInstance().isMauiModeActive()
                && !AdsManager.getInstance(context.getApplicationContext()).isAdsSupported()) {
            itemList.addItem(new AdItem.AdItemBuilder().setTitle(context.getResources().getString(R.string.gw)).setIconRes(R.drawable.vi).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                }
            }).build());
        }

        return itemList.getItems();
    }

    // Clears a pending red dot; returns pubId when one was shown, otherwise -1.
    private int checkRedDot(BaseItem item, PushRedDots.RedDotType type, int pubId) {
        // A flag of 1 means the dot is pending: it becomes 2 and the badge is hidden, so later
        // clicks return -1. For example, flag 1 with pubId 5 returns 5 once, and the next click
        // sees 2 and returns -1. With pubId -1 from a missing preference, the result is -1 either
        // way.
        if (PushRedDots.getFlag(type) == 1) {
            PushRedDots.setFlag(type, 2);
            item.updateBadge(false);
        } else {
            pubId = -1;
        }
        return pubId;
    }

    /**
     * The pubId value itself is never logged; it only chooses between the plain event and one with
     * push set to "1". For example, 5 gives the push variant and -1 the plain one.
     */
    private void logItemClick(Context context, String target, int pubId) {
        if (pubId == -1) {
            StatsReporter.logEvent(context, "keyboard_menu_setting", target, "item");
        } else {
            StatsReporter.logEvent(context, "keyboard_menu_setting", target, "item", "push", "1");
        }
    }

    /**
     * Returns true only on KitKat or later, before a fixed end date, with
     * FeatureFlags.christmasDisabled unset and DataAgent reporting "christmas_feature" as
     * supported.
     */
    private boolean shouldShowChristmas(Context context) {
        boolean show = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 6 January 2017
            Date endDate = new Date(117, 0, 6);
            // The end date comes from the deprecated Date(year, month, day) constructor, so it is
            // midnight in the device's default time zone and the cut-off shifts with that zone.
            Date currentDate = new Date(System.currentTimeMillis());
            // before is strict, so from the end date's midnight onward the item is no longer
            // offered.
            if (currentDate.before(endDate)
                    && !FeatureFlags.christmasDisabled
                    && DataAgent.isFeatureSupported(context, "christmas_feature")) {
                show = true;
            }
        }
        return show;
    }
}
