/*
 * Runs the app's main screen: a tab pager of content fragments beside a navigation drawer that
 * holds the app menu, the account panel with sign-in, and the no-ads purchase entry. The
 * constructor fixes which tabs exist from feature flags and support checks. onCreate reads the
 * launching intent to pick a start tab and log push or entry analytics, then builds the pager, the
 * drawer and the menu, in that order. The pager is torn down when the UI is hidden and rebuilt on
 * the next onStart, and currentTabIndex keeps the selected tab id across that and across saved
 * state. Billing, Google and Facebook sign-in, permission requests and red-dot broadcasts feed
 * back into the drawer menu and the tab icons through listeners and activity callbacks.
 */
package com.bralerix.ikeyboarduirestruct;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.LatinEngine;
import com.android.inputmethod.latin.LatinUtils;
import com.android.inputmethod.latin.hotword.HotWordSettings;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.utils.ImeStatusUtils;
import com.app.config.FeatureFlags;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kikatech.ime.indian.R;
import com.bralerix.account.UserAccountManager;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.AppPermissions;
import com.bralerix.application.IMEApplication;
import com.bralerix.application.PurchaseTracker;
import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.bralerix.billing.Inventory;
import com.bralerix.billing.Purchase;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.DailyCheck;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateTip;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.rate.RateManager;
import com.bralerix.push.PushRedDots;
import com.bralerix.request.RequestManager;
import com.bralerix.dictdownload.SubtypeManager;
import com.bralerix.theme.ThemeManager;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.FaqActivity;
import com.bralerix.ui.FeedbackActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.fragment.EmojiFragment;
import com.bralerix.ui.fragment.HomeFragment;
import com.bralerix.ui.fragment.HotWordFragment;
import com.bralerix.ui.fragment.PersonalDictionaryFragment;
import com.bralerix.ui.fragment.ThemeFragment;
import com.bralerix.util.AccountPicker;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.DrawerUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.PromoHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NavigationActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActionBarDrawerToggle.DelegateProvider,
        UserAccountManager.AuthListener {

    /**
     * Hands out tab ids in constructor order, so the ids of enabled tabs are 0, 1, 2 and so on
     * with no gaps. A disabled tab keeps -1 in its own index field.
     */
    private int tabCounter = 0;
    private int homeTabIndex = -1;
    private int themeTabIndex = -1;
    private int emojiTabIndex = -1;
    private int soundTabIndex = -1;
    private int fontTabIndex = -1;
    private int hotWordTabIndex = -1;
    /**
     * Field initializers run before the constructor body, so this flag is already set when the
     * constructor decides whether to add the hot word tab.
     */
    private final boolean hotWordEnabled = HotWordSettings.isHotWordEnabled();
    /**
     * Keyed by tab id; each value holds the tab's analytics name and its title string resource.
     * Because ids have no gaps, keyAt(position) equals position here, but the code still converts
     * between pager positions and ids through keyAt and indexOfKey.
     */
    private final SparseArrayCompat<Pair<String, Integer>> tabEntries = new SparseArrayCompat<>();
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Holds a tab id, not a pager position. -1 means none has been chosen yet, and setupPager then
     * falls back to the home tab. It is saved in onSaveInstanceState, so a recreated activity
     * returns to the same tab.
     */
    private int currentTabIndex = -1;
    /**
     * When true, the drawer shows the account menu (signed in) or the login header (signed out)
     * instead of the normal navigation menu. updateNavigationMenu renders whichever state this
     * holds.
     */
    private boolean accountPanelOpen = false;
    /**
     * Set in onDestroy and checked by the Facebook profile callback, which can finish after the
     * activity is gone.
     */
    private boolean destroyed = false;
    private boolean fromSilentPush = false;
    /**
     * Set when the forced-upgrade warning takes the warning bar in onCreate, so onResume does not
     * overwrite it with the keyboard-not-active message.
     */
    private boolean warningBarShown = false;
    private String silentPushCount;
    private String silentPushText;
    private Handler handler = new Handler();
    /**
     * elapsedRealtime of the last permission pass. 0 means no pass has run yet, which lets the
     * first onResume check at once.
     */
    private long lastPermissionCheck = 0L;
    private BroadcastReceiver stateReceiver;
    private MainPagerAdapter pagerAdapter;
    private View headerView;
    private View loginHeaderView;
    private String source;
    /**
     * Set true at the end of onCreate, so the first drawer item selected after creation is not
     * logged. onNavigationItemSelected clears it after any selection that does not return early.
     */
    private boolean suppressAnalytics;
    /**
     * Passed to UserAccountManager when the Facebook button is pressed. Error and cancel only show
     * the failure snackbar; success fetches the profile and then updates the header.
     */
    private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onError(FacebookException error) {
            Snackbar.make(coordinatorLayout, R.string.account_login_failed, Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(LoginResult result) {
            // The profile fetch completes later. Both account buttons are disabled right after it
            // starts and re-enabled in onComplete, so a second login cannot begin while one is
            // pending.
            UserAccountManager.fetchFacebookProfile(NavigationActivity.this, result,
                    new UserAccountManager.SignUpCallback() {
                @Override
                public void onComplete() {
                    // onComplete may arrive after onDestroy; the view updates are skipped in that
                    // case.
                    if (!destroyed) {
                        updateAccountHeader(true);
                        Snackbar.make(coordinatorLayout, R.string.account_login_succeeded, Snackbar.LENGTH_SHORT).show();
                        if (firstAccountButton != null) {
                            firstAccountButton.setClickable(true);
                        }
                        if (secondAccountButton != null) {
                            secondAccountButton.setClickable(true);
                        }
                    }
                }
            });
            if (firstAccountButton != null) {
                firstAccountButton.setClickable(false);
            }

            if (secondAccountButton != null) {
                secondAccountButton.setClickable(false);
            }
        }

        @Override
        public void onCancel() {
            Snackbar.make(coordinatorLayout, R.string.account_login_failed, Snackbar.LENGTH_SHORT).show();
        }
    };
    /**
     * Only page selection is handled; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Hides a soft keyboard left open by a field on the previous page before switching.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // Converts the pager position to a tab id and syncs currentTabIndex through selectTab.
            // clearRedDot returns a stored push id only when the tab's red dot was still flagged,
            // so a positive id marks this tab change as one made while a pushed red dot was
            // showing.
            int tabIndex = tabEntries.keyAt(position);
            selectTab(tabIndex);
            int pubId = clearRedDot(tabIndex);
            Analytics.Extra extra = Analytics.newExtra()
                    .putExtra("n", tabEntries.get(tabIndex).first);
            if (pubId > 0) {
                extra.putExtra("push", "1");
            }
            StatsReporter.logEvent(getApplicationContext(), "Fragment", "tab_change", "item", extra);
        }
    };
    /**
     * The view fields below are looked up in onCreate, and the pager and tab layout lazily in
     * setupPager. They stay null until then.
     */
    CoordinatorLayout coordinatorLayout;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Number of enabled tabs, fixed in the constructor. A value of 0 turns the drawer into the
     * whole screen (see onCreate) and removes the drawer's content group.
     */
    private final int tabCount;
    /**
     * Posted with a 3000 ms delay from onResume when the setup wizard's first step should appear.
     * onPause removes it, so it does not fire while the activity is paused.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            SetupWizardState.getInstance().showSetupStep1(NavigationActivity.this);
        }
    };
    AppCompatTextView accountTitleView;
    AppCompatTextView accountSubtitleView;
    AppCompatImageButton accountMenuButton;
    ImageView avatarView;
    AppCompatButton firstAccountButton;
    AppCompatButton secondAccountButton;
    private AppCompatTextView warningText;

    /**
     * The order of the checks below fixes the tab order: home, theme, hot word, emoji, sound,
     * font. Example: with home off and theme and emoji on, theme gets id 0 and emoji id 1, while
     * homeTabIndex stays -1.
     */
    public NavigationActivity() {
        if (FeatureFlags.SHOW_HOME_TAB) {
            homeTabIndex = tabCounter++;
            tabEntries.put(homeTabIndex, new Pair<>("home", R.string.tab_home));
        }
        if (FeatureFlags.SHOW_THEME_TAB) {
            themeTabIndex = tabCounter++;
            tabEntries.put(themeTabIndex, new Pair<>("theme", R.string.tab_theme));
        }

        if (hotWordEnabled) {
            hotWordTabIndex = tabCounter++;
            tabEntries.put(hotWordTabIndex, new Pair<>("hot_word", R.string.tab_hot_word));
        }

        if (FeatureFlags.SHOW_EMOJI_TAB) {
            emojiTabIndex = tabCounter++;
            tabEntries.put(emojiTabIndex, new Pair<>("emoji", R.string.tab_emoji));
        }

        // Sound and font need both the flag and runtime support; if either is false, the index
        // stays -1.
        if (FeatureFlags.SHOW_SOUND_TAB && Sound.isSupport()) {
            soundTabIndex = tabCounter++;
            tabEntries.put(soundTabIndex, new Pair<>("sound", R.string.tab_sound));
        }

        if (FeatureFlags.SHOW_FONT_TAB && Font.isSupport()) {
            fontTabIndex = tabCounter++;
            tabEntries.put(fontTabIndex, new Pair<>("font", R.string.tab_font));
        }

        tabCount = tabEntries.size();
    }

    /**
     * The intent that opens the main screen; source is read back as "key_source" for the
     * analytics of the visit.
     */
    public static Intent newIntent(Context context, String source) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Closes the account panel and redraws the drawer. updateAccountHeader calls it, so any change
     * in sign-in state returns the drawer to the normal menu.
     */
    private void resetAccountPanel() {
        accountPanelOpen = false;
        updateNavigationMenu();
    }

    /**
     * Chooses one of four drawer layouts from sign-in state and accountPanelOpen. The account
     * header is inflated once in setupNavigationView; the login header, when attached, is the
     * second one, so a header count of 2 means it is showing. The menu is cleared and re-inflated
     * each time, which is why red dots and the no-ads item are reapplied afterwards.
     */
    private void updateNavigationMenu() {
        if (UserAccountManager.isSignedIn(getApplicationContext())) {
            // Once the user is signed in, the login header is detached whichever panel state
            // applies.
            if (navigationView.getHeaderCount() == 2) {
                navigationView.removeHeaderView(loginHeaderView);
            }

            if (accountPanelOpen) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.account_menu);
                accountMenuButton.setImageResource(R.drawable.ic_arrow_up);
            } else {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.navigation_menu);
                // With no tabs, the content entries that point at tabs are dropped from the menu.
                if (tabCount == 0) {
                    navigationView.getMenu().removeGroup(R.id.nav_group_content);
                }
                accountMenuButton.setImageResource(R.drawable.ic_arrow_down);
                updateRedDots();
            }
        } else {
            if (accountPanelOpen) {
                // The login header is inflated once and reused. It is attached only when fewer
                // than two headers exist, so repeated toggles do not stack copies.
                if (loginHeaderView == null) {
                    loginHeaderView = getLayoutInflater().inflate(R.layout.nav_header_login, null);
                }
                if (navigationView.getHeaderCount() < 2) {
                    navigationView.addHeaderView(loginHeaderView);
                }
                AppCompatButton facebookButton = (AppCompatButton) loginHeaderView.findViewById(R.id.btn_login_facebook);
                AppCompatButton googleButton = (AppCompatButton) loginHeaderView.findViewById(R.id.btn_login_google);
                // GET_ACCOUNTS must be granted before the account picker opens. Without it, the
                // request goes out with code 1, and onRequestPermissionsResult opens the picker
                // once the permission is granted.
                googleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int permissionCheck = ContextCompat.checkSelfPermission(v.getContext(),
                                Manifest.permission.GET_ACCOUNTS);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(NavigationActivity.this,
                                    new String[]{Manifest.permission.GET_ACCOUNTS},
                                    1);
                        } else {
                            chooseGoogleAccount();
                        }
                    }
                });
                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network connection only a snackbar shows, and no Facebook login
                        // is started.
                        if (!EmojiUtils.isNetworkConnected(v.getContext())) {
                            Snackbar.make(coordinatorLayout, getString(R.string.no_network), Snackbar.LENGTH_SHORT).show();
                        } else {
                            StatsReporter.logEvent(NavigationActivity.this, "account", "account_facebook", "item");
                            // The callback is registered before the login starts, so the result
                            // reaches facebookCallback.
                            UserAccountManager.handleFacebookToken(facebookCallback);
                            UserAccountManager.loginWithPublicProfile(NavigationActivity.this);
                        }
                    }
                });
                // Signed out with the panel open, the drawer shows only the login header above an
                // empty menu.
                navigationView.getMenu().clear();
                accountMenuButton.setImageResource(R.drawable.ic_arrow_up);
            } else {
                if (navigationView.getHeaderCount() == 2) {
                    navigationView.removeHeaderView(loginHeaderView);
                }
                accountMenuButton.setImageResource(R.drawable.ic_arrow_down);
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.navigation_menu);
                updateRedDots();
                if (tabCount == 0) {
                    navigationView.getMenu().removeGroup(R.id.nav_group_content);
                }
            }
        }
        // inflateMenu brings the no-ads item back as visible each time, so it is hidden again here
        // when ads are already removed or billing is off.
        updateNoAdsItem();
    }

    /**
     * Opens the account chooser limited to the Google account type. The choice returns to
     * onActivityResult with request code 234, which stores the account name and starts sign-in.
     */
    private void chooseGoogleAccount() {
        Intent googleAccountIntent = AccountPicker.createChooseAccountIntent(null,
                null,
                new String[] { "com.google" },
                null,
                null,
                null,
                null);
        startActivityForResult(googleAccountIntent, 234);
        StatsReporter.logEvent(this, "account", "account_google", "item");
    }

    /**
     * Sets the dot on each tab from its stored flag, where 1 means show. Home and hot word tabs
     * have no red dot type and are left alone. Nothing happens before setupPager has built the
     * adapter, because the tabs do not exist yet. The loop index i is used directly as the tab
     * position.
     */
    private void updateRedDots() {
        if (pagerAdapter != null) {
            for (int i = 0; i < tabCount; i++) {
                int tabId = tabEntries.keyAt(i);
                PushRedDots.RedDotType rdType = null;
                if (tabId == themeTabIndex) {
                    rdType = PushRedDots.RedDotType.RD_AP_THEME;
                } else if (tabId == fontTabIndex && Font.isSupport()) {
                    rdType = PushRedDots.RedDotType.RD_AP_FONT;
                } else if (tabId == soundTabIndex && Sound.isSupport()) {
                    rdType = PushRedDots.RedDotType.RD_AP_SOUND;
                } else if (tabId == emojiTabIndex) {
                    rdType = PushRedDots.RedDotType.RD_AP_EMOJI;
                }
                if (rdType != null) {
                    setTabRedDot(i, PushRedDots.getFlag(rdType) == 1);
                }
            }
        }
    }

    /**
     * On login success (case 1) the drawer closes unless it is the whole screen because there are
     * no tabs. A failed login (case 2) also clears the stored user data. Cases 3 to 6 only report
     * backup and restore results.
     */
    @Override
    public void onMessage(Message msg) {
        // Handle Account message call back in here.
        switch (msg.what) {
            case 1:
                updateAccountHeader(true);
                if (tabCount > 0) {
                    drawerLayout.closeDrawer(navigationView);
                }
                Snackbar.make(coordinatorLayout, getString(R.string.account_login_succeeded), Snackbar.LENGTH_SHORT).show();
                break;
            case 2:
                Snackbar.make(coordinatorLayout, getString(R.string.account_login_failed), Snackbar.LENGTH_SHORT).show();
                UserAccountManager.clearUserData();
                break;
            case 3:
                Snackbar.make(coordinatorLayout, getString(R.string.account_backup_done), Snackbar.LENGTH_SHORT).show();
                break;
            case 4:
                Snackbar.make(coordinatorLayout, getString(R.string.account_backup_failed), Snackbar.LENGTH_SHORT).show();
                break;
            case 5:
                Snackbar.make(coordinatorLayout, getString(R.string.account_restore_done), Snackbar.LENGTH_SHORT).show();
                break;
            case 6:
                Snackbar.make(coordinatorLayout, getString(R.string.account_restore_failed), Snackbar.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the adapter and pager listeners so the tab fragments and their images can be freed,
     * then clears Glide's memory cache. Setting pagerAdapter to null is what makes the next
     * setupPager, run from onStart, rebuild everything. currentTabIndex is kept, so the same tab
     * is selected again afterwards.
     */
    private void releasePager() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(null);
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(null);
        }
        pagerAdapter = null;
        // A failure while clearing the image cache is only printed; the release still completes.
        try {
            Glide.get(IMEApplication.getInstance()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Release the pager once the UI is hidden
        if (level == 20) {
            // Only the exact level 20, the platform's TRIM_MEMORY_UI_HIDDEN, releases the pager;
            // other trim levels leave it in place.
            releasePager();
        }
    }

    /**
     * Takes a tab id, moves the pager to that id's position and remembers the id as the current
     * tab.
     */
    private void selectTab(int tabId) {
        int tabIndex = indexOfTab(tabId);
        viewPager.setCurrentItem(tabIndex);
        currentTabIndex = tabId;
    }

    private boolean isTabAvailable(int tabId) {
        // tabId could be -1 which means tabs has been disabled
        return (tabId >= 0 && tabEntries.indexOfKey(tabId) >= 0);
    }

    /**
     * Tab ids are the sorted keys of tabEntries, so the key's index is the pager position. Returns
     * -1 for an absent id, including the -1 of a disabled tab.
     */
    private int indexOfTab(int tabId) {
        return tabEntries.indexOfKey(tabId);
    }

    /**
     * position is a pager position. The bound check skips positions the tab layout does not have,
     * for example before the tabs are set up.
     */
    private void setTabRedDot(int position, boolean flag) {
        if (tabLayout != null && position < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (flag) {
                showRedDot(tab);
            } else {
                hideRedDot(tab);
            }
        }
    }

    /**
     * Called when a tab is selected. If the tab's red dot flag is 1, it hides the dot, sets the
     * flag to 2 so updateRedDots keeps it hidden, and returns the push id saved under "pub_id"
     * (default -1). Otherwise it returns -1. Example: opening emoji while its flag is 1 and pub_id
     * holds 42 returns 42 and stores flag 2.
     */
    private int clearRedDot(int tabId) {
        int pubId = -1;
        PushRedDots.RedDotType redDotType = null;
        if (tabId == fontTabIndex) {
            redDotType = PushRedDots.RedDotType.RD_AP_FONT;
        } else if (tabId == soundTabIndex) {
            redDotType = PushRedDots.RedDotType.RD_AP_SOUND;
        } else if (tabId == emojiTabIndex) {
            redDotType = PushRedDots.RedDotType.RD_AP_EMOJI;
        } else if (tabId == themeTabIndex) {
            redDotType = PushRedDots.RedDotType.RD_AP_THEME;
        }
        if (redDotType != null) {
            int tabIndex = indexOfTab(tabId);
            if (tabIndex >= 0 && PushRedDots.getFlag(redDotType) == 1) {
                pubId = PrefUtils.getInt(getApplicationContext(), "pub_id", -1);
                setTabRedDot(tabIndex, false);
                PushRedDots.setFlag(redDotType, 2);
            }
        }
        return pubId;
    }

    /**
     * The red dot is drawn as the tab's icon: showing it sets the icon, and hiding it clears the
     * icon.
     */
    private void showRedDot(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon(R.drawable.tab_red_dot);
        }
    }

    private static void hideRedDot(TabLayout.Tab tab) {
        if (tab != null) {
            tab.setIcon((Drawable) null);
        }
    }

    /**
     * Gives each tab the tab_item layout and copies the layout's text color state list onto it, so
     * the text still changes color with selection. The parent view's selected state is set to
     * match the tab, so the tab that is already selected shows as selected at once.
     */
    private void setupTabViews(TabLayout tabLayout) {
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item);
                if (tab.getCustomView() != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                    tv.setTextColor(tabLayout.getTabTextColors());
                    View tabViewParent = (View) tab.getCustomView().getParent();
                    tabViewParent.setSelected(tab.isSelected());
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "HomeActivity_Old";
    }

    /**
     * Returns this activity itself; readIntentTab and onActivityResult pass it where a context is
     * needed.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Runs only when billing is enabled, so drawerListener stays null otherwise. It adds a
     * drawer-open listener that rechecks the no-ads item. While ads are not yet removed, it either
     * queries the purchase inventory through the app's IabHelper, once setup is done, or starts
     * helper setup if no helper exists. Query results arrive in inventoryListener.
     */
    private void setupBilling() {
        if (FeatureFlags.BILLING_ENABLED) {
            drawerListener = new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    updateNoAdsItem();
                }
            };
            if (!AdsManager.getInstance(getApplicationContext()).readAdBlock(getApplicationContext())) {
                IabHelper mHelper = ((IMEApplication) getApplication()).getIabHelper();
                if (mHelper != null) {
                    try {
                        if (((IMEApplication) getApplication()).isIabSetupDone()) {
                            mHelper.queryInventoryAsync(inventoryListener);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else {
                    try {
                        ((IMEApplication) getApplication()).setupIabHelper();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Hides the no-ads entry when billing is off or ads are already removed. It never shows the
     * entry; it reappears only when the menu is inflated again.
     */
    private void updateNoAdsItem() {
        if (!FeatureFlags.BILLING_ENABLED || AdsManager.getInstance(getApplicationContext()).readAdBlock(getApplicationContext())) {
            MenuItem noAdsItem = navigationView.getMenu().findItem(R.id.nav_no_ads);
            if (noAdsItem != null && noAdsItem.isVisible()) {
                noAdsItem.setVisible(false);
            }
        }
    }

    /**
     * Ignores the result once the app has released its helper, or when the query failed. It stores
     * whether the ad-block purchase is present. If it is, it releases the helper, hides the menu
     * item and recreates the activity.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (((IMEApplication) getApplication()).getIabHelper() == null) {
                return;
            }
            if (result != null && result.isFailure()) {
                return;
            } else {
                try {
                    // Get adblock item from inventory
                    Purchase adblockPurchase = inventory.getPurchase("kika_ad_block");
                    boolean hasAdBlock = (adblockPurchase != null);
                    AdsManager.getInstance(getApplicationContext()).setAdBlocked(getApplicationContext(), hasAdBlock);
                    if (hasAdBlock) {
                        ((IMEApplication) getApplication()).releaseIabHelper();
                        updateNoAdsItem();
                        reload();
                    }
                } catch (Exception exception) {
                    LogUtils.logException(exception);
                    return;
                }
            }
        }
    };

    /**
     * Receives the result of the purchase flow started from the drawer's no-ads item. The
     * condition groups as (result failed) or (purchase null), so either one logs pay_0. A purchase
     * of the ad-block SKU marks ads as blocked, reports the purchase with its signed receipt and
     * fixed price payload, logs pay_1, releases the helper and recreates the activity. A purchase
     * of any other SKU does nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (((IMEApplication) getApplication()).getIabHelper() == null) {
                return;
            }
            if (result != null && result.isFailure() || purchase == null) {
                StatsReporter.logEvent(IMEApplication.getInstance(), "app_menu", "no_ads", "pay_0");
            } else if (purchase.getSku().equals("kika_ad_block")) {
                Bundle bundle = new Bundle();
                bundle.putString("purchase", "success");
                AnalyticsTracker.getInstance().logEventTargets("purchase", bundle, 4);
                AdsManager.getInstance(getApplicationContext()).setAdBlocked(getApplicationContext(), true);
                JSONObject payload = new JSONObject();
                try {
                    payload.put("currency", "usd");
                    payload.put("sum", 1.99);
                    HashMap<String, String> receipt = new HashMap<>();
                    receipt.put("purchaseData", purchase.getOriginalJson());
                    receipt.put("dataSignature", purchase.getSignature());
                    PurchaseTracker.trackPurchase("purchase_ad_block", payload.toString(), receipt);
                } catch (JSONException e) {
                    LogUtils.logError("json exception populating payload - purchase with receipt", e);
                }
                StatsReporter.logEvent(IMEApplication.getInstance(), "app_menu", "no_ads", "pay_1");
                ((IMEApplication) getApplication()).releaseIabHelper();
                updateNoAdsItem();
                reload();
            }
        }
    };

    /**
     * recreate goes through onSaveInstanceState, so the rebuilt activity returns to the current
     * tab.
     */
    private void reload() {
        recreate();
    }

    /**
     * The adapter calls this with a pager position. The intent's open_page decides whether
     * deep-link extras reach a fragment: 2 passes theme key, position and count to the theme tab,
     * and 1 passes them to the home tab. Any other value passes nulls and 0. Any id not matched
     * earlier, including the home tab's, gets a HomeFragment. getIntent reflects the latest intent
     * set by onNewIntent.
     */
    private Fragment createFragment(int index) {
        int tabId = tabEntries.keyAt(index);
        Fragment fragment;
        int openPage = getIntent().getIntExtra("open_page", -1);
        if (tabId == themeTabIndex) {
            fragment = ThemeFragment.newInstance(
                    openPage == 2 ? getIntent().getStringExtra("theme_key") : null,
                    openPage == 2 ? getIntent().getStringExtra("position") : null,
                    openPage == 2 ? getIntent().getIntExtra("count", 0) : 0);
        } else if (tabId == emojiTabIndex) {
            fragment = EmojiFragment.newInstance();
        } else if (tabId == soundTabIndex && Sound.isSupport()) {
            if (FeatureFlags.SOUND_BASE_FRAGMENT.booleanValue()) {
                fragment = Sound.getInstance().getBaseFragment();
            } else {
                fragment = Sound.getInstance().getBaseCategoryFragment();
            }
        } else if (tabId == fontTabIndex && Font.isSupport()) {
            fragment = Font.getInstance().getBaseCategoryFragment();
        } else if (tabId == hotWordTabIndex) {
            HotWordFragment fr = HotWordFragment.newInstance(source);
            fr.setShowHeader(false);
            fragment = fr;
        } else {
            fragment = HomeFragment.newInstance(
                    false,
                    openPage == 1 ? getIntent().getStringExtra("theme_key") : null,
                    openPage == 1 ? getIntent().getStringExtra("position") : null,
                    openPage == 1 ? getIntent().getIntExtra("count", 0) : 0);
        }
        return fragment;
    }

    /**
     * Hands the silent-push values read in onCreate and the pending push flag on to the setup
     * wizard, clearing activities above it in the task.
     */
    private void startSetupWizard() {
        Intent setupWizard = new Intent();
        setupWizard.setClass(this, SetupWizard2Activity.class);
        setupWizard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        setupWizard.putExtra("from_silent_push", fromSilentPush);
        setupWizard.putExtra("from_silent_push_count", silentPushCount);
        setupWizard.putExtra("from_silent_push_text", silentPushText);
        setupWizard.putExtra("from_gcm_push", SettingsManager.pendingFlag);
        startActivity(setupWizard);
    }

    /**
     * Runs at most once per 30 minutes of elapsed time (30 × 60 × 1000 = 1,800,000 ms), and always
     * on the first call. It collects each listed permission that PermissionUtils says should be
     * requested and that is not yet granted. If any of them needs a rationale, the whole set is
     * requested only after the dialog's grant button is pressed; otherwise the request goes out at
     * once. Request code 0 routes the answer to the core branch of onRequestPermissionsResult.
     */
    private void checkPermissions() {
        boolean showPermissionRationale = false;
        if (lastPermissionCheck <= 0 || ((SystemClock.elapsedRealtime() - lastPermissionCheck) >= 30 * 60 * 1000L)) {
            // The timestamp is taken before the check, so a pass that requests nothing still
            // starts the next 30-minute wait.
            lastPermissionCheck = SystemClock.elapsedRealtime();
            // Declared final so the dialog's button callback can request this same set later.
            final Set<String> permissions = new HashSet<>();
            for (String permission : AppPermissions.permissions) {
                if (!PermissionUtils.shouldRequest(getApplicationContext(), permission)) {
                    continue;
                }
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showPermissionRationale = true;
                    }
                }
            }
            if (permissions.size() != 0) {
                if (showPermissionRationale) {
                    MaterialDialog requireDialog = new MaterialDialog.Builder(this)
                            .content(getString(R.string.permission_request_message, getString(R.string.app_name)))
                            .positiveText(R.string.permission_grant)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    requestCorePermissions(permissions);
                                }
                            })
                            .build();
                    showDialog(requireDialog);
                } else {
                    requestCorePermissions(permissions);
                }
            }
        }
    }

    private void requestCorePermissions(Set<String> permissions) {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 0);
    }

    /**
     * Fetches update tips from the server and shows one on success. Failure responses, error
     * responses and network errors all show nothing. The call is passed to addRequest after it is
     * enqueued.
     */
    private void requestUpdateTips() {
        Call<ResultData<UpdateTipList>> updateTip = RequestManager.getInstance().getApi().getUpdateTips();
        updateTip.enqueue(new RequestManager.RequestCallback<ResultData<UpdateTipList>>() {
            @Override
            public void onSuccess(Response<ResultData<UpdateTipList>> response, ResultData<UpdateTipList> body) {
                showUpdateTip(body.data.updateList);
            }

            @Override
            public void onFailure(Response<ResultData<UpdateTipList>> response, String t) {

            }

            @Override
            public void onError(Response<ResultData<UpdateTipList>> response, RequestManager.Error e, String t) {
                super.onError(response, e, t);
            }

            @Override
            public void onNetworkError(IOException e) {

            }
        });
        addRequest(updateTip);
    }

    /**
     * Shows only the first non-null tip whose position is 1; a null or empty list, or no such tip,
     * shows nothing. Type 2 shows a banner image dialog, and any other type a title and text
     * dialog. Both dialogs open the store page on the positive button and log the choice. Showing
     * a tip records the check under DailyCheck key 0, the same key onCreate tests before
     * requesting tips again.
     */
    private void showUpdateTip(List<UpdateTip> tips) {
        if (tips == null || tips.size() == 0) {
            return;
        }
        UpdateTip tip = null;
        for (UpdateTip item : tips) {
            if (item != null && item.position == 1) {
                tip = item;
                break;
            }
        }
        if (tip != null) {
            boolean isImageType = (tip.type == 2);
            MaterialDialog updateDialog;
            if (isImageType) {
                updateDialog = new MaterialDialog.Builder(this)
                        .customView(R.layout.dialog_update_banner, false)
                        .positiveText(getString(R.string.update_now))
                        .negativeText(getString(R.string.update_later))
                        .positiveColor(ContextCompat.getColor(this, R.color.dialog_positive))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                IntentUtils.openUrl(NavigationActivity.this,
                                        "https://play.google.com/store/apps/details?id=com.qisiemoji.inputmethod&referrer=utm_source%3Dapp_pop_up");
                                StatsReporter.logEvent(NavigationActivity.this, "app_pop_up", "update", "item");
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                StatsReporter.logEvent(NavigationActivity.this, "app_pop_up", "later", "item");
                            }
                        }).build();

                if (updateDialog.getCustomView() != null) {
                    AppCompatImageView imageView = (AppCompatImageView) updateDialog.getCustomView().findViewById(R.id.update_banner);
                    // The banner area is fixed at 130 dp, converted to pixels for the screen's
                    // density.
                    imageView.getLayoutParams().height = DensityUtils.dpToPx(this, 130f);
                    final ProgressBar progressBar = (ProgressBar) updateDialog.getCustomView().findViewById(R.id.update_progress);
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(imageView.getContext())
                            .load(tip.banner)
                            .placeholder(R.drawable.banner_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.color.banner_background)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                // Both listener methods only hide the spinner. Returning false
                                // leaves Glide to set the loaded image or the error color itself.
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                 Target<GlideDrawable> target,
                                                 boolean isFromMemoryCache, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model,
                                                 Target<GlideDrawable> target,
                                                 boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(imageView);
                }
            } else {
                updateDialog = new MaterialDialog.Builder(this)
                        .positiveText(getString(R.string.update_now))
                        .negativeText(getString(R.string.update_later))
                        .positiveColor(ContextCompat.getColor(this, R.color.dialog_positive))
                        .title(tip.title)
                        .content(tip.content)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                IntentUtils.openUrl(NavigationActivity.this,
                                        "https://play.google.com/store/apps/details?id=com.qisiemoji.inputmethod&referrer=utm_source%3Dapp_pop_up");
                                StatsReporter.logEvent(NavigationActivity.this, "app_pop_up", "update", "item");
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                StatsReporter.logEvent(NavigationActivity.this, "app_pop_up", "later", "item");
                            }
                        }).build();
            }
            showDialog(updateDialog);
            DailyCheck.saveCheckedDate(0);
            StatsReporter.logEvent(this, "app_pop_up", "show", "page");
        }
    }

    /**
     * Builds the pager only when no adapter exists: on the onCreate call and on any onStart after
     * releasePager. The pager and tab layout are looked up only if not already set. An offscreen
     * limit of 1 keeps one page on each side of the current page alive. A missing or stale
     * currentTabIndex falls back to the home tab before selection.
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            if (viewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.view_pager);
            }
            if (tabLayout == null) {
                tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            }
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            setupTabViews(tabLayout);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Example: a saved id of 3 when only three tabs (ids 0 to 2) exist gives indexOfTab
            // -1, so the home tab is selected instead.
            if (currentTabIndex < 0 || indexOfTab(currentTabIndex) < 0) {
                currentTabIndex = homeTabIndex;
            }
            selectTab(currentTabIndex);
        }
    }

    /**
     * The toggle ties the toolbar's drawer button to the layout. onStart adds it as a drawer
     * listener, and onPostCreate syncs it.
     */
    private void setupDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        createDrawerToggle();
    }

    /**
     * Picks the start tab from the launch intent; it is used only when there is no saved state. A
     * push (pub_id plus open_page) maps page codes to tabs, and some codes also open a detail
     * screen on top. Otherwise font extras select the font tab, a currentFragment name selects its
     * tab, or the from_third flags pick theme, emoji or sound and close the drawer. The result is
     * kept only if that tab exists.
     */
    private void readIntentTab() {
        Intent intent = getIntent();
        int tabIndex = -1;
        if (intent.hasExtra("pub_id") && intent.hasExtra("open_page")) {
            int pubId = intent.getIntExtra("pub_id", -1);
            // Codes: 2 theme, 3 emoji, 4 font, 5 theme detail over the theme tab, 22 sound, 26 hot
            // word, 27 news detail over the hot word tab, 28 theme category over the theme tab;
            // any other code gives home. Example: code 27 with a newsUrl starts the news screen
            // and leaves the hot word tab selected underneath.
            switch (intent.getIntExtra("open_page", -1)) {
                case 2:
                    tabIndex = themeTabIndex;
                    break;
                case 3:
                    tabIndex = emojiTabIndex;
                    break;
                case 4:
                    tabIndex = fontTabIndex;
                    break;
                case 5:
                    String keyThemeDetail = intent.getStringExtra("theme_key");
                    // Without a theme key no detail screen opens, but the theme tab is still
                    // chosen.
                    if (!TextUtils.isEmpty(keyThemeDetail)) {
                        Item theme = new Item();
                        theme.key = keyThemeDetail;
                        startActivity(ThemeDetailActivity.createPushIntent(getActivity(), theme, "notify", pubId));
                    }
                    tabIndex = themeTabIndex;
                    break;
                case 22:
                    tabIndex = soundTabIndex;
                    break;
                case 26:
                    tabIndex = hotWordTabIndex;
                    break;
                case 27:
                    String newsUrl = intent.getStringExtra("newsUrl");
                    String newsId = intent.getStringExtra("newsId");
                    if (!TextUtils.isEmpty(newsUrl)) {
                        startActivity(NewsDetailActivity.newIntent(getActivity(), newsUrl, newsId, "push_notif"));
                    }
                    tabIndex = hotWordTabIndex;
                    break;
                case 28:
                    String key = intent.getStringExtra("theme_key");
                    String title = intent.getStringExtra("title");
                    // The category screen opens only when both key and title are present.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                        startActivity(CategoryThemesActivity.newIntent(getActivity(), key, title, 3));
                    }
                    tabIndex = themeTabIndex;
                    break;
                default:
                    tabIndex = homeTabIndex;
                    break;
            }
        } else if (Font.isSupport() && intent.hasExtra("fontPath") && intent.hasExtra("fontName")) {
            tabIndex = fontTabIndex;
        } else if (intent.hasExtra("currentFragment")) {
            String currentFragment = getIntent().getStringExtra("currentFragment");
            if ("theme".equals(currentFragment)) {
                tabIndex = themeTabIndex;
            } else if (Font.isSupport() && "fonts".equals(currentFragment)) {
                tabIndex = fontTabIndex;
            } else if ("emoji".equals(currentFragment)) {
                tabIndex = emojiTabIndex;
            }
        } else {
            boolean fromThirdTheme = getIntent().getBooleanExtra("from_third", false);
            boolean fromThirdEmoji = getIntent().getBooleanExtra("from_third_emoji", false);
            boolean fromThirdSound = getIntent().getBooleanExtra("from_third_sound", false);
            if (fromThirdTheme) {
                drawerLayout.closeDrawer(navigationView);
                tabIndex = themeTabIndex;
            } else if (fromThirdEmoji) {
                tabIndex = emojiTabIndex;
                drawerLayout.closeDrawer(navigationView);
            } else if (fromThirdSound && Sound.isSupport()) {
                drawerLayout.closeDrawer(navigationView);
                tabIndex = soundTabIndex;
            }
        }
        // try to get correct tab index from passed params
        if (isTabAvailable(tabIndex)) {
            // Example: open_page 22 while sound is unsupported leaves tabIndex at -1, so
            // currentTabIndex keeps its earlier value and setupPager later falls back to home.
            currentTabIndex = tabIndex;
        }
    }

    /**
     * Opening the drawer logs the menu view and calls DrawerUtils; closing it logs the dismissal.
     * Sliding passes straight through to the toggle.
     */
    private void createDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                StatsReporter.logEvent(NavigationActivity.this, "app_menu", "show", "page");
                DrawerUtils.onDrawerOpened(NavigationActivity.this);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                StatsReporter.logEvent(NavigationActivity.this, "app_menu", "page_dismiss", "item");
            }
        };
    }

    /**
     * Inflates the account header once and wires both the header and its arrow button to flip
     * accountPanelOpen. It then draws the menu for the current state. Only a tap on the header
     * area logs the account event; the arrow button toggles without logging.
     */
    private void setupNavigationView() {
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.inflateHeaderView(R.layout.nav_header);

        accountTitleView = (AppCompatTextView) headerView.findViewById(R.id.header_title);
        accountSubtitleView = (AppCompatTextView) headerView.findViewById(R.id.header_subtitle);
        accountMenuButton = (AppCompatImageButton) headerView.findViewById(R.id.header_toggle);
        accountMenuButton.setVisibility(View.VISIBLE);
        avatarView = (ImageView) headerView.findViewById(R.id.header_avatar);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPanelOpen = !accountPanelOpen;
                updateNavigationMenu();
                StatsReporter.logEvent(NavigationActivity.this, "app_menu", "account", "item");
            }
        });

        accountMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPanelOpen = !accountPanelOpen;
                updateNavigationMenu();
            }
        });

        updateNavigationMenu();
        updateRedDots();
    }

    /**
     * Closes the account panel, then sets the subtitle and avatar from the sign-in state. When
     * signed in with an empty display name, the previous subtitle text stays. The avatar is a
     * local drawable loaded through Glide with disk caching off.
     */
    private void updateAccountHeader(boolean loginFlag) {
        resetAccountPanel();
        int resId;
        if (loginFlag) {
            String accountName = UserAccountManager.getDisplayName();
            if (!TextUtils.isEmpty(accountName)) {
                accountSubtitleView.setText(accountName);
            }
            resId = R.drawable.avatar_logged_in;
        } else {
            accountSubtitleView.setText(R.string.account_sign_in);
            resId = R.mipmap.ic_avatar_default;
        }
        Glide.with(this).load(Integer.valueOf(resId)).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
    }

    /**
     * Closes the drawer unless it is the whole screen, then handles the item. Settings, backup,
     * restore, dictionary and language first check setup step 2 and, when it is needed, show it
     * and return early instead. Every path returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (tabCount > 0) {
            drawerLayout.closeDrawer(navigationView);
        }
        if (item.getItemId() == R.id.nav_settings) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
                return true;
            }
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "settings", "item");
            }
            // Settings need the subtype manager; before it is initialized, only a snackbar shows.
            if (SubtypeManager.isInitialized()) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.settings_unavailable), Snackbar.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.nav_about) {
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "about", "item");
            }
            startActivity(AboutActivity.createIntent(this));
        } else if (item.getItemId() == R.id.nav_no_ads) {
            // If ads are already removed, there is nothing to buy and no click is logged.
            // Otherwise the purchase flow starts with request code 10001 and reports to
            // purchaseListener. A missing helper or a thrown error shows "Request failed".
            if (AdsManager.getInstance(getApplicationContext()).readAdBlock(getApplicationContext())) {
                return true;
            }
            try {
                IabHelper mHelper = ((IMEApplication) getApplication()).getIabHelper();
                if (mHelper != null) {
                    mHelper.launchPurchaseFlow(this, "kika_ad_block",
                            10001, purchaseListener, "");
                } else {
                    Snackbar.make(coordinatorLayout, "Request failed", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Snackbar.make(coordinatorLayout, "Request failed", Snackbar.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
            StatsReporter.logEvent(IMEApplication.getInstance(), "app_menu", "no_ads", "click");
        } else if (item.getItemId() == R.id.nav_backup) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
                return true;
            }
            // Backup and restore run only with a valid account; without one, the item just logs.
            if (UserAccountManager.hasValidAccount((Context) this)) {
                UserAccountManager.refreshLoginState(this);
            }
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "theme_menu_account", "backup", "item");
            }
        } else if (item.getItemId() == R.id.nav_restore) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
                return true;
            }
            if (UserAccountManager.hasValidAccount((Context) this)) {
                UserAccountManager.fetchDictionary(this);
            }
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "theme_menu_account", "restore", "item");
            }
        } else if (item.getItemId() == R.id.nav_logout) {
            // Logout clears the stored user data and redraws the header in its signed-out state.
            UserAccountManager.clearUserData();
            updateAccountHeader(false);
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "theme_menu_account", "logout", "item");
            }
        } else if (item.getItemId() == R.id.nav_dictionary) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
                return true;
            }
            startActivity(PersonalDictionaryFragment.newIntent(getApplicationContext()));
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "personal_dictionary", "item");
            }
        } else if (item.getItemId() == R.id.nav_language) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
                return true;
            }
            // The language screen waits for the input engine; until LatinUtils reports ready, the
            // tap does nothing.
            if (!LatinUtils.isReady()) {
                return true;
            }
            startActivity(LanguageChooserActivity.createIntent(this));
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "language", "item");
            }
        } else if (item.getItemId() == R.id.nav_help) {
            startActivity(FaqActivity.newIntent(getApplicationContext()));
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "help", "item");
            }
        } else if (item.getItemId() == R.id.nav_feedback) {
            startActivity(FeedbackActivity.createIntent(getApplicationContext()));
            if (!suppressAnalytics) {
                StatsReporter.logEvent(this, "app_menu", "feedback", "item");
            }
        }
        suppressAnalytics = false;
        return true;
    }

    /**
     * The billing helper sees the result first, and only results it does not consume go on. Codes
     * 234 (the drawer's account picker) and 236 with RESULT_OK each log their own event, store the
     * chosen account name and start Google sign-in. Every other result, including a cancelled
     * pick, goes to UserAccountManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper mHelper = ((IMEApplication) getApplication()).getIabHelper();
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            if ((requestCode == 234 || requestCode == 236) && resultCode == RESULT_OK) {
                if (requestCode == 236) {
                    StatsReporter.logEvent(getActivity(), "setup_step4", "complete_google", "item");
                } else {
                    StatsReporter.logEvent(this, "login_popup_google", "ok", "item");
                }
                if (data != null) {
                    // The same account name is stored under both account keys before Google
                    // sign-in starts. A null data intent skips sign-in.
                    String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    PrefUtils.putString(getApplicationContext(), "user_account_key", account);
                    PrefUtils.putString(getApplicationContext(), "user_account_name", account);
                    UserAccountManager.signInWithGoogle(this);
                }
            } else {
                UserAccountManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * With no tabs the drawer is the whole screen, so back leaves the activity instead of closing
     * the drawer.
     */
    @Override
    public void onBackPressed() {
        if (tabCount > 0 && drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. Views must be found before readIntentTab, which can close the
        // drawer, and setupPager must run before setupNavigationView, whose updateRedDots needs
        // the adapter. Saved state wins over the intent when choosing the start tab.
        super.onCreate(savedInstanceState);
        destroyed = false;
        fromSilentPush = getIntent().getBooleanExtra("from_silent_push", false);
        silentPushCount = getIntent().getStringExtra("from_silent_push_count");
        silentPushText = getIntent().getStringExtra("from_silent_push_text");
        source = getIntent().getStringExtra("key_source");
        // A silent-push launch without an explicit source resets the push counter and logs the
        // click. This happens before source defaults to "other" further down.
        if (fromSilentPush && TextUtils.isEmpty(source)) {
            PromoHelper.setPushCount(getApplicationContext(), 0);
            Analytics.Extra extra = Analytics.newExtra()
                    .putExtra("count", silentPushCount)
                    .putExtra("text", silentPushText);
            StatsReporter.logEvent(this, "push_notification", "click", "item", extra);
        }
        try {
            // Cancels the notification with id 1101; a failure is only printed.
            NotificationManagerCompat.from(getApplicationContext()).cancel(1101);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_navigation);
        setupBilling();
        drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (TextUtils.isEmpty(source)) {
            source = "other";
        }
        AdsManager.getInstance(getApplicationContext()).initMobileAds(this);
        LatinEngine.getInstance().init();
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // A nonzero code means Play services are not usable. The system error notification is
        // shown only when the user can resolve it.
        if (resultCode != 0 && GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, resultCode);
        }
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent; setupPager still checks the id against the
            // existing tabs.
            currentTabIndex = savedInstanceState.getInt("key_tab_current");
        } else {
            readIntentTab();
        }
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.home_title));
        setupPager();
        setupDrawer();
        setupNavigationView();
        SettingsManager.initEditSticker();
        Intent intent = getIntent();
        int pubId = intent.getIntExtra("pub_id", -1);
        int pageId = intent.getIntExtra("open_page", -1);
        // A push launch carries both pub_id and open_page. Only then are the pending and fromPush
        // flags set for the setup flow and the push click reported to the three trackers.
        if (pubId != -1 && pageId != -1) {
            SettingsManager.pendingFlag = true;
            SetupWizardState.getInstance().fromPush = true;
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("push_id", String.valueOf(pubId));
            extra.putExtra("page_id", String.valueOf(pageId));
            StatsReporter.logRealtimeEvent(this, "push", "source", "tech", extra);
            StatsReporter.recordError(IMEApplication.getInstance(), "core_count_notification_click");
            AnalyticsTracker.getInstance().logEventTargets("push_message_source", extra.getBundle(), 2);
        }
        suppressAnalytics = true;
        if (tabCount == 0) {
            drawerLayout.openDrawer(navigationView);
            // -1 by -1 is MATCH_PARENT, so the open drawer fills the screen and acts as the main
            // page.
            navigationView.setLayoutParams(new DrawerLayout.LayoutParams(-1, -1));
        } else {
            boolean openDrawer = intent.getBooleanExtra("ACTION_OPEN_DRAWER", false);
            if (openDrawer) {
                drawerLayout.openDrawer(navigationView);
            }
        }
        // The entry event carries the source, defaulted to "other", plus the push marker, count
        // and text when launched from a silent push.
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("source", source);
        if (fromSilentPush) {
            SetupWizardState.getInstance().fromPush = true;
            extra.putExtra("push", "1")
                    .putExtra("count", silentPushCount)
                    .putExtra("text", silentPushText);
        }
        StatsReporter.logRealtime(this, "app_menu", "enter", "page", extra);
        AnalyticsTracker.getInstance().logEventTargets("app_menu_enter", extra.getBundle(), 2);
        warningText = (AppCompatTextView) findViewById(R.id.warning_bar);
        // A forced upgrade takes over the warning bar and sets warningBarShown, so onResume leaves
        // the bar alone. Update tips are requested at most once per day through DailyCheck key 0.
        if (DailyCheck.isUpgradeForced(this)) {
            if (!DailyCheck.isCheckedToday(0)) {
                requestUpdateTips();
            }
            warningText.setText(getString(R.string.warning_outdated, getString(R.string.update_target_name)));
            warningText.setVisibility(View.VISIBLE);
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openUrl(NavigationActivity.this,
                            "https://play.google.com/store/apps/details?id=com.qisiemoji.inputmethod&referrer=utm_source%3Dwarning_bar");
                    StatsReporter.logEvent(NavigationActivity.this, "warning_bar", "click", "item");
                }
            });
            warningBarShown = true;
            StatsReporter.logEvent(this, "warning_bar", "show", "page");
        }
        StatsReporter.recordError(this, "core_count_mainapp_entrance");
        StatsReporter.recordEvent(this, new Analytics.Extra().putExtra("launch_type", "app"));
        ThemeManager.getInstance().prepare();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clears the global pending-push flag and setup state, detaches listeners and views, and
        // releases the pager. It then drops the font callback, the image memory cache and the
        // billing helper.
        destroyed = true;
        SettingsManager.pendingFlag = false;
        SetupWizardState.getInstance().resetState();
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        if (navigationView != null) {
            navigationView.removeAllViews();
        }
        releasePager();
        super.onDestroy();
        stateReceiver = null;
        if (Font.isSupport()) {
            Font.getInstance().setFontPackChangeFontCallBack(null);
        }
        try {
            Glide.get(IMEApplication.getInstance()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((IMEApplication) getApplication()).releaseIabHelper();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the start tab is not read again. Later getIntent reads,
        // such as createFragment's open_page, see the new extras.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // FAQ and feedback are handled here; any other item goes to the base class, and its answer
        // is returned.
        boolean handled = false;
        if (item.getItemId() == R.id.action_faq) {
            startActivity(FaqActivity.newIntent(this));
            handled = true;
        } else if (item.getItemId() == R.id.action_feedback) {
            startActivity(FeedbackActivity.createIntent(this));
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Dismisses open popups and cancels the pending setup-step task. The paused flag tells the
        // next onResume not to schedule step 1 again.
        super.onPause();
        dismissDialog();
        RateManager.getInstance().dismissPopup();
        handler.removeCallbacks(pendingTask);
        SetupWizardState.getInstance().paused = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle's icon with the drawer state restored during onCreate;
        // createDrawerToggle built drawerToggle there.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 0 is the core permission batch, and each granted entry is marked through
        // PermissionUtils. Code 1 is the single GET_ACCOUNTS request from the Google button: if
        // granted it opens the account picker, and if denied it shows the denial dialog. An empty
        // result array, which the platform delivers when a request is interrupted, is ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length != 0) {
            if (requestCode == 0) {
                if (LogUtils.isLoggable(PermissionUtils.TAG)) {
                    Log.v(PermissionUtils.TAG, "Request core permission's results:");
                }
                for (int i = 0; i < permissions.length; i++) {
                    if (LogUtils.isLoggable(PermissionUtils.TAG)) {
                        Log.v(PermissionUtils.TAG, String.format("permission[%1$s] has granted[%2$s]", permissions[i],
                                grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.markGranted(this, permissions[i]);
                    }
                }
            } else if (requestCode == 1) {
                if (LogUtils.isLoggable(PermissionUtils.TAG)) {
                    Log.v(PermissionUtils.TAG, "Request GET_ACCOUNTS permission's results: "
                            + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.markGranted(this, permissions[0]);
                    chooseGoogleAccount();
                } else {
                    showPermissionDeniedDialog((MaterialDialog.SingleButtonCallback) null,
                            (MaterialDialog.SingleButtonCallback) null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // If the keyboard is not ready and not even enabled, the setup wizard replaces this
        // activity. If it is enabled but not ready, step 1 is flagged only while the paused flag
        // is false. A flagged step is shown after 3 s; otherwise the permission pass runs. The
        // warning bar shows the keyboard-not-active prompt unless the forced-upgrade notice holds
        // it. The account header is refreshed on every resume.
        super.onResume();
        if (SetupWizardState.isImeNotReady(this)) {
            if (!ImeStatusUtils.isImeEnabled(getApplicationContext(), (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))) {
                startSetupWizard();
                finish();
                return;
            }
            if (!SetupWizardState.getInstance().paused) {
                SetupWizardState.getInstance().showStep1 = true;
            } else {
                SetupWizardState.getInstance().showStep1 = false;
            }
        } else {
            SetupWizardState.getInstance().showStep1 = false;
        }
        if (!warningBarShown) {
            if (SetupWizardState.isImeNotReady(this)) {
                warningText.setText(getString(R.string.warning_keyboard_not_active, getString(R.string.app_name)));
                warningText.setVisibility(View.VISIBLE);
                warningText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetupWizardDialogActivity.show(NavigationActivity.this, 2);
                    }
                });
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
        updateAccountHeader(UserAccountManager.isSignedIn(getApplicationContext()));
        if (SetupWizardState.getInstance().showStep1) {
            // Removing the task first keeps at most one post pending when resumes repeat.
            handler.removeCallbacks(pendingTask);
            handler.postDelayed(pendingTask, 3000);
        } else {
            checkPermissions();
        }
        RateManager.getInstance().tryShow(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_tab_current", currentTabIndex);
    }

    @Override
    protected void onStart() {
        // Rebuilds the pager if it was released and adds the drawer listeners that onStop removes.
        // It also listens for local "rd_action" broadcasts, which refresh the tab red dots. The
        // receiver object is created once and reused, and each registration made here is undone in
        // onStop.
        super.onStart();
        setupPager();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(drawerListener);
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateRedDots();
                }
            };
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("rd_action");
        broadcastManager.registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: the listeners and the receiver are removed before super.onStop.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerLayout.removeDrawerListener(drawerListener);
        }
        ThemeManager.getInstance().release();
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        }
        super.onStop();
    }

    /**
     * Maps pager positions to tabs. getCount is the fixed tabCount, getItem builds the fragment
     * through createFragment, and the title comes from the string resource stored in tabEntries.
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * for a position whose fragment is not already there.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        MainPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // valueAt uses the same position order as keyAt in createFragment, so the title
            // matches the fragment at that position.
            return context.getString(tabEntries.valueAt(position).second);
        }
    }
}
