/*
 * Hosts one local-content list chosen by the extra_category position: 0 theme, 1 emoji, 2 sticker,
 * 3 sound, 4 font (font only where Font.isSupport() is true). onCreate maps that position to the
 * page name and fragment and sets up the toolbar. onResume drives the rate popup and, when a
 * theme-try request arrived through onCreate or onNewIntent, opens ThemeTryActivity after a
 * half-second delay.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.kikatech.ime.indian.R;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.rate.RateManager;
import com.bralerix.ui.fragment.EmojiFragment;
import com.bralerix.ui.fragment.StickerFragment;
import com.bralerix.ui.fragment.ThemeFragment;

public class CategoryLocalActivity extends BaseActivity {

    /**
     * Pending request to open the theme-try screen; it is set only for category 0 with
     * extra_show_try and cleared when the delayed action runs.
     */
    private boolean showThemeTry = false;

    /**
     * Clears the flag before starting the screen so a later resume does not open it again.
     */
    private Runnable themeTryAction = new Runnable() {
        @Override
        public void run() {
            showThemeTry = false;
            startActivity(ThemeTryActivity.createIntent(CategoryLocalActivity.this, "theme"));
        }
    };

    /**
     * Builds the intent for a category position and title; it never sets extra_show_try, so
     * intents built here do not trigger the theme-try screen.
     */
    public static Intent newIntent(Context context, int position, String title) {
        Intent intent = new Intent(context, CategoryLocalActivity.class);
        intent.putExtra("extra_category", position);
        intent.putExtra("extra_title", title);
        return intent;
    }

    /**
     * Analytics page name; it stays null when onCreate skips setup or the position is outside 0 to
     * 4.
     */
    private String categoryName;

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish, with a1 for the screen coming in and aa for
        // this one.
        overridePendingTransition(R.anim.a1, R.anim.aa);
    }

    @Override
    public String getPageName() {
        return categoryName;
    }

    /**
     * An unknown position, or 4 without font support, yields no fragment; the transaction is then
     * never committed and the container stays empty.
     */
    private void showFragment(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = createFragment(position);
        if (fragment != null) {
            fragmentTransaction.replace(R.id.hw, fragment, fragment.getFragmentTag()).commit();
        }
    }

    /**
     * Positions 3 and 4 take their fragment from the Sound and Font modules instead of
     * constructing one here.
     */
    private BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ThemeFragment();
                break;
            case 1:
                fragment = new EmojiFragment();
                break;
            case 2:
                fragment = new StickerFragment();
                break;
            case 3:
                fragment = Sound.getInstance().getBaseFragment();
                break;
            case 4:
                if (Font.isSupport()) {
                    fragment = Font.getInstance().getBaseFragment();
                }
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        Intent intent = getIntent();
        int category = -1;
        String title = "";
        boolean tryThemeButton = false;
        if (intent != null) {
            category = intent.getIntExtra("extra_category", -1);
            title = intent.getStringExtra("extra_title");
            tryThemeButton = intent.getBooleanExtra("extra_show_try", false);
        }
        // Setup runs only when both a category and a non-empty title arrived; otherwise no toolbar
        // becomes the action bar and no fragment is shown.
        if (category != -1 && !TextUtils.isEmpty(title)) {
            switch (category) {
                case 0:
                    categoryName = "LocalTheme";
                    break;
                case 1:
                    categoryName = "LocalEmoji";
                    break;
                case 2:
                    categoryName = "LocalSticker";
                    break;
                case 3:
                    categoryName = "LocalSound";
                    break;
                case 4:
                    categoryName = "LocalFont";
                    break;
                default:
                    break;
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.h8);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            setTitle(title);
            showFragment(category);
            // The try flag is armed only for the theme category; onResume acts on it.
            if (category == 0 && tryThemeButton) {
                showThemeTry = true;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only re-arms the try flag; the category and title of the new intent are not applied, and
        // getIntent still returns the original intent.
        super.onNewIntent(intent);
        if (intent != null) {
            int category = intent.getIntExtra("extra_category", -1);
            boolean tryThemeButton = intent.getBooleanExtra("extra_show_try", false);
            if (category == 0 && tryThemeButton) {
                showThemeTry = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closePage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with tryShow in onResume so the rate popup is dismissed whenever the screen
        // pauses.
        RateManager.getInstance().dismissPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RateManager.getInstance().tryShow(this);
        RateManager.getInstance().clearSource();
        if (showThemeTry) {
            // Removing the action before posting it keeps a single pending action when the screen
            // resumes more than once within 500 ms.
            removeRunnable(themeTryAction);
            postRunnable(themeTryAction, 500L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
