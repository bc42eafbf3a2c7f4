/*
 * Builds the settings grid menu: switch items for night mode, auto-correction, key sound and
 * Dango, and tap items for the layout popup, keyboard size, settings, language, voice input and
 * location. Switch listeners write the new state through SettingsManager, NightModeUtils or
 * DangoManager, and most of them then close the menu through KeyboardSwitcher. Actions that leave
 * the keyboard or type text go through the static LatinIME.instance; when it is null, they start
 * no activity and commit no text. The locationRequesting field is shared between clicks and
 * location callbacks, so a new lookup starts only after the previous one has reported back.
 */
package com.bralerix.menu.view.grid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.app.config.FeatureFlags;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.menu.view.item.list.BaseItem;
import com.bralerix.menu.view.item.list.ItemBuilder;
import com.bralerix.menu.view.item.list.MenuItem;
import com.bralerix.menu.view.item.list.SwitchItem;
import com.bralerix.menu.view.pop.PopItem;
import com.bralerix.menu.view.pop.items.LayoutPopup;
import com.bralerix.popup.KeyboardResizePopup;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.util.LocationRequester;
import com.bralerix.util.NightModeUtils;
import com.bralerix.util.PermissionUtils;

import java.util.List;

public class SettingsMenuItems extends BaseMenuItemProvider {

    /**
     * Created once per provider, so the layout item's second click finds the popup showing and
     * hides it.
     */
    protected PopItem inputPop = new LayoutPopup();

    /**
     * Set when a lookup starts and cleared in the location callbacks when LatinIME.instance is
     * present; while it is set, clicks with permission granted do nothing.
     */
    private boolean locationRequesting;

    public SettingsMenuItems(ViewGroup container) {
        super(container);
    }

    /**
     * The container argument is not used; popups open in the constructor's container, and this
     * provider becomes the menu's item source.
     */
    public GridMenu createMenuEntry(Context context, ViewGroup container) {
        return new GridMenu.GridMenuBuilder().setType(R.drawable.gz).setTitle("menu_settings").setItemProvider(this).build();
    }

    @Override
    public List<MenuItem> getMenuItems(final Context context) {

        GridMenu.ItemList itemList = new GridMenu.ItemList();
        // Read once per build and captured by the switch listeners, so every write goes to the
        // default shared preferences.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The initial state comes from NightModeUtils; the listener ignores the switch's checked
        // state and delegates to toggleNightMode.
        itemList.addItem(new SwitchItem.SwitchItemBuilder(context).setTitle(context.getResources().getString(R.string.db)).setOnIconRes(R.drawable.vt).setOffIconRes(R.drawable.vt).setInitialChecked(NightModeUtils.isNightMode()).setListener(new SwitchItem.SwitchListener() {
            @Override
            public void onSwitchChanged(SwitchItem item) {
                toggleNightMode(context);
            }
        }).build());

        // Checked means the stored threshold differs from R.string.lv. Checking stores R.string.lu
        // and unchecking stores R.string.lv, so after unchecking, hasCustomValue returns false and
        // the next build shows the switch off.
        itemList.addItem(new SwitchItem.SwitchItemBuilder(context).setTitle(context.getResources().getString(R.string.bu)).setOnIconRes(R.drawable.vj).setOffIconRes(R.drawable.vj).setInitialChecked(hasCustomValue(context, preferences)).setListener(new SwitchItem.SwitchListener() {
            @Override
            public void onSwitchChanged(SwitchItem item) {
                if (item.isChecked()) {
                    Toast.makeText(context, context.getString(R.string.bv), Toast.LENGTH_SHORT).show();
                    SettingsManager.setAutoCorrectionThreshold(preferences, context.getString(R.string.lu));
                } else {
                    Toast.makeText(context, context.getString(R.string.bw), Toast.LENGTH_SHORT).show();
                    SettingsManager.setAutoCorrectionThreshold(preferences, context.getString(R.string.lv));
                }
                // The menu closes after every auto-correction change, in either direction.
                KeyboardSwitcher.getInstance().closeMenuAnimated();
            }
        }).build());

        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.f9)).setIconRes(R.drawable.vr).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                // Toggles the layout popup inside container, using the same anchor id as the other
                // grid popups.
                if (inputPop.isShowing()) {
                    inputPop.hide(container);
                } else {
                    inputPop.show(context, container, R.id.qs);
                }
            }
        }).build());

        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.dd)).setIconRes(R.drawable.vw).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                // Does nothing unless the main keyboard view is attached to a window; see
                // openKeyboardSize.
                openKeyboardSize();
            }
        }).build());

        itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.iw)).setIconRes(R.drawable.vv).setListener(new BaseItem.ItemListener() {
            @Override
            public void onItemClick(BaseItem item) {
                openSettings();
            }
        }).build());

        itemList.addItem(new SwitchItem.SwitchItemBuilder(context).setTitle(context.getResources().getString(R.string.l6)).setOnIconRes(R.drawable.qs).setOffIconRes(R.drawable.qs).setInitialChecked(SettingsManager.isSoundOn(preferences, context.getResources())).setListener(new SwitchItem.SwitchListener() {
            @Override
            public void onSwitchChanged(SwitchItem item) {
                // The checked state is written directly as the sound setting, and then the menu
                // closes.
                SettingsManager.setSoundOn(preferences, item.isChecked());
                KeyboardSwitcher.getInstance().closeMenuAnimated();
            }
        }).build());
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.subtype_locale)).setIconRes(R.drawable.vq).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem baseItem) {
                    openLanguageChooser();
                }
            }).build());

        // The voice item exists only with FeatureFlags.voiceInputEnabled; the click is logged
        // before the availability check, so failed attempts are counted too.
        if (FeatureFlags.voiceInputEnabled) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.la)).setIconRes(R.drawable.vz).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "voice_input", "item");
                    startVoiceInput(context);
                }
            }).build());
        }

        // The location item exists only with FeatureFlags.locationEnabled; the click is logged
        // before any permission check.
        if (FeatureFlags.locationEnabled) {
            itemList.addItem(new ItemBuilder().setTitle(context.getResources().getString(R.string.fd)).setIconRes(R.drawable.vs).setListener(new BaseItem.ItemListener() {
                @Override
                public void onItemClick(BaseItem item) {
                    StatsReporter.logEvent(context, "keyboard_menu_setting", "location", "item");
                    requestLocationPermission(context);
                }
            }).build());
        }

        // Shown only when Dango is available, starting from the static DangoManager.enabled; the
        // suggestion strip is refreshed so the change shows at once, and the menu stays open.
        if (DangoManager.getInstance().isAvailable()) {
            itemList.addItem(new SwitchItem.SwitchItemBuilder(context).setOffIconRes(R.drawable.pc)
                    .setOnIconRes(R.drawable.pc).setTitle(context.getResources().getString(R.string.cw))
                    .setInitialChecked(DangoManager.enabled).setListener(new SwitchItem.SwitchListener() {
                        @Override
                        public void onSwitchChanged(SwitchItem switchItem) {
                            DangoManager.getInstance().setEnabled(switchItem.isChecked());
                            KeyboardSwitcher.getInstance().refreshSuggestionStrip();
                        }
                    }).build());
        }

        return itemList.getItems();
    }

    /**
     * The chooser starts only when LatinIME.instance is set. The event is logged and the menu closed
     * either way.
     */
    private void openLanguageChooser() {
        Intent intent = LanguageChooserActivity.createIntent(IMEApplication.getAppContext());
        intent.putExtra("ACTION_OPEN_DRAWER", true);
        if (LatinIME.instance != null) {
            // The input window is hidden before the chooser starts.
            LatinIME.instance.hideSoftInput(0, null);
            IMEApplication.getAppContext().startActivity(intent);
        }
        StatsReporter.logEvent(IMEApplication.getAppContext(), "keyboard_menu_setting", "language", "item");
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }

    public void openSettings() {
        // Starts from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK
        // is needed; CLEAR_TOP drops activities above an existing instance in that task.
        Intent intent = NavigationActivity.newIntent(IMEApplication.getAppContext(), "keyboard_setting");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTION_OPEN_DRAWER", true);
        if (LatinIME.instance != null) {
            LatinIME.instance.hideSoftInput(0, null);
            IMEApplication.getAppContext().startActivity(intent);
        }
        // The event is logged and the menu closed even when LatinIME.instance is null and nothing
        // starts.
        StatsReporter.logEvent(IMEApplication.getAppContext(), "keyboard_menu_setting", "settings", "item");
        KeyboardSwitcher.getInstance().closeMenuAnimated();
    }

    private void startVoiceInput(Context context) {
        // Voice input runs only when LatinIME.instance exists and reports voice input as
        // available; the code -7 is then passed to onCodeInput and the menu closes. Otherwise a
        // toast shows and the menu stays open.
        if (LatinIME.instance != null && LatinIME.instance.isVoiceInputAvailable()) {
            LatinIME.instance.onCodeInput(-7, -1, -1, false);
            KeyboardSwitcher.getInstance().closeMenuAnimated();
        } else {
            Toast.makeText(context, R.string.l_, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestLocationPermission(final Context context) {
        // The system request runs only when neither fine nor coarse location is granted, so either
        // permission alone lets the lookup start. The rationale text is R.string.h1 formatted with
        // R.string.m8.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, context.getString(R.string.h1, context.getString(R.string.m8)));
        } else if (!locationRequesting) {
            locationRequesting = true;
            Toast.makeText(context, R.string.fc, Toast.LENGTH_SHORT).show();
            // On success, the city name is committed as text through LatinIME; on failure, a toast
            // shows. Both paths clear locationRequesting only when LatinIME.instance is non-null.
            LocationRequester locationRequester = new LocationRequester(context, new LocationRequester.LocationListener() {
                @Override
                public void onLocation(String cityName) {
                    if (LatinIME.instance != null) {
                        LatinIME.instance.commitText(cityName);
                        locationRequesting = false;
                    }
                }

                @Override
                public void onUnavailable() {
                    if (LatinIME.instance != null) {
                        Toast.makeText(context, R.string.fb, Toast.LENGTH_SHORT).show();
                        locationRequesting = false;
                    }
                }
            });
            // The lookup starts only after its listener is attached, so no result can arrive
            // without a receiver.
            locationRequester.start();
        }
    }

    /**
     * Compares the stored threshold with R.string.lv. For example, a stored value equal to it
     * gives false, while any other value, or null, gives true, because equals on the resource
     * string returns false.
     */
    public boolean hasCustomValue(Context context, SharedPreferences sp) {
        String currentVal = SettingsManager.getAutoCorrectionThreshold(sp);
        return !context.getString(R.string.lv).equals(currentVal);
    }

    public void openKeyboardSize() {
        View view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        // The popup needs an attached view: when the main keyboard view is missing or has no
        // window token, nothing shows, no event is logged and the menu stays open.
        if (view != null && view.getWindowToken() != null) {
            KeyboardResizePopup resizePopup = new KeyboardResizePopup(LatinIME.instance,
                    view);
            resizePopup.show(view);
            StatsReporter.logEvent(IMEApplication.getAppContext(), "keyboard_menu_setting", "size", "item");
            KeyboardSwitcher.getInstance().closeMenuAnimated();
        }
    }

    /**
     * Acts on the refreshed NightModeUtils state, not on the switch's checked state. If
     * LatinIME.instance, the view or the context is null, nothing happens and the menu stays open.
     */
    public void toggleNightMode(Context context) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        if (LatinIME.instance != null && view != null && context != null) {
            NightModeUtils.refresh();

            boolean night = NightModeUtils.isNightMode();
            if (night) {
                // Portrait writes portraitHeight and defaultPortraitHeight, and landscape writes
                // landscapeHeight and defaultLandscapeHeight. Each value is getBaseHeight(...)
                // plus either the measured height or a resource-derived size; for example,
                // 48 + 700 gives 748. The measured height is 0 before the view has been measured.
                if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    SuggestionStripView.portraitHeight = SuggestionStripView
                            .getBaseHeight(IMEApplication.getAppContext()) + view.getMeasuredHeight();
                    SuggestionStripView.defaultPortraitHeight = SuggestionStripView
                            .getBaseHeight(IMEApplication.getAppContext()) + SettingsManager
                            .computeKeyboardHeight(context.getResources());
                    NightModeUtils.setNightMode(context, view, SuggestionStripView.portraitHeight);
                } else {
                    SuggestionStripView.landscapeHeight = SuggestionStripView
                            .getBaseHeight(IMEApplication.getAppContext()) + view.getMeasuredHeight();
                    SuggestionStripView.defaultLandscapeHeight = SuggestionStripView
                            .getBaseHeight(IMEApplication.getAppContext()) + SettingsManager
                            .computeKeyboardHeight(context.getResources());
                    NightModeUtils.setNightMode(context, view, SuggestionStripView.landscapeHeight);
                }
                // Logged under "keyboard_menu" rather than "keyboard_menu_setting", with n set to
                // "night" or "day" from the refreshed state.
                StatsReporter.logEvent(IMEApplication.getAppContext(), "keyboard_menu", "night_day", "item", "n", "night");
            } else {
                // Day mode needs only the context, so this branch recomputes no suggestion strip
                // heights.
                NightModeUtils.setDayMode(context);
                StatsReporter.logEvent(IMEApplication.getAppContext(), "keyboard_menu", "night_day", "item", "n", "day");
            }
            KeyboardSwitcher.getInstance().closeMenuAnimated();
        }
    }
}
