/*
 * Lists fonts found on the device in a grid and applies the one the user taps. A FontScanTask runs
 * on the thread-pool executor and reports back through onScanned, which stores the list, gives it
 * to the adapter or shows an empty view, and clears loadTask so a later scan can start. onResume
 * reloads the saved font package, name and path from the Font settings, and onPause cancels an
 * unfinished scan so onResume can start a new one while no list has arrived. Tapping a font writes
 * those three values and the position back, then opens ThemeTryActivity.
 */
package com.bralerix.font.ui.browse;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.font.FontScanTask;
import com.bralerix.font.ui.list.LocalFontAdapter;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.List;

public class LocalFontFragment extends BaseFragment implements LocalFontAdapter.FontListener,
        com.bralerix.modularization.Font.ScanCallback {

    /**
     * Starts as Typeface.DEFAULT and is replaced by the tapped font's typeface just before it is
     * passed to Font.
     */
    private Typeface currentTypeface = Typeface.DEFAULT;
    /**
     * Non-null only while a scan is running; startFontLoad checks it so this fragment runs at most
     * one scan at a time, and onScanned and onPause set it back to null.
     */
    private FontScanTask loadTask;
    /**
     * Stays null until the first scan result arrives; onResume uses null to decide whether to scan
     * again.
     */
    private List<FontInfo> fontList;
    private LocalFontAdapter adapter;
    private UltimateRecyclerView recyclerView;

    /**
     * These three fields mirror the persisted font setting: onResume loads them, onFontClick
     * overwrites them, and saveFontSettings writes them out.
     */
    private String savedFontName;
    private String savedFontPath;
    private String savedPackageName;

    /**
     * Does nothing while a scan is in flight; the task is given the saved name and path as they
     * stand at the moment of the call.
     */
    private void startFontLoad() {
        if (loadTask == null) {
            loadTask = new FontScanTask(getActivity(), this, savedFontName, savedFontPath);
            // THREAD_POOL_EXECUTOR lets this scan run in parallel instead of waiting behind other
            // AsyncTasks on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null or empty list shows the empty view, whose click listener does nothing; any other list
     * replaces the adapter's fonts.
     */
    private synchronized void showFontList() {
        if (fontList == null || fontList.size() == 0) {
            recyclerView.showEmptyView(getString(R.string.g4),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        } else {
            adapter.setFonts(fontList);
        }
    }

    @Override
    public void onScanCancelled() {

    }

    @Override
    public void onScanProgress(int progress) {

    }

    @Override
    public void onScanned(List<FontInfo> fonts) {
        System.gc();
        fontList = fonts;
        showFontList();
        // Cleared after the list is shown; since fontList is now set, onResume will not start
        // another scan.
        loadTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef, container, false);
        recyclerView = (UltimateRecyclerView) root.findViewById(R.id.hx);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from an integer resource.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(
                R.integer.f));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalFontAdapter(this);
        recyclerView.setAdapter(adapter);
        // The progress view stays until onScanned shows either the list or the empty view.
        recyclerView.showProgress();
        startFontLoad();
    }

    @Override
    public void onFontClick(FontInfo font, int position) {
        // Until the keyboard setup is finished, a tap only shows setup step 3 and applies nothing.
        if (SetupWizardState.isImeNotReady(getActivity())) {
            SetupWizardState.getInstance().showSetupStep3(getActivity());
        } else {

            // A font type set by an APK theme is cleared and the font setting is written for that
            // theme before the local font is applied.
            if (Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) {
                Font.writeFontSettingWithApkTheme(getActivity().getApplicationContext(), true);
                Theme.getInstance().setThemeFontType(null);
            }

            if (SettingsManager.customTheme != null) {
                // When the custom theme reports that its font can be changed, the tap only shows a
                // dialog whose positive button opens CategoryLocalActivity; the method then
                // returns without applying the font.
                if (SettingsManager.customTheme.canChangeFont()) {
                    showDialog(new MaterialDialog.Builder(getActivity()).content(R.string.fp)
                                    .positiveText(R.string.bd)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent intent = CategoryLocalActivity.newIntent(getActivity().getApplicationContext(),
                                                    0,
                                                    LocalFontFragment.this.getString(R.string.fa,
                                                            LocalFontFragment.this.getString(R.string.k6)));
                                            LocalFontFragment.this.startActivity(intent);
                                        }
                                    })
                                    .negativeText(R.string.be)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build()
                    );

                    return;
                } else if (Theme.isSupport() && SettingsManager.customTheme.version == 1) {
                    if (SettingsManager.customTheme.font != null && SettingsManager.customTheme.font.equals(font)) {
                        return;
                    }
                    SettingsManager.customTheme.font = font;
                    Font.writeFontSettingWithCustomTheme(getActivity().getApplicationContext(), true);
                }
            }

            adapter.selectItem(position);
            savedPackageName = font.packageName;
            savedFontName = font.fontName;
            savedFontPath = font.fontPath;
            currentTypeface = font.getTypeface(getActivity());
            // A non-empty cool font style is reset to an empty string before the new font is
            // saved.
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                CoolFont.getInstance().writeCoolFontStyle(getActivity(), "");
            }
            saveFontSettings();
            // The tapped position is stored as the font setting ID.
            Font.writeFontSettingID(getActivity().getApplicationContext(), position);
            SettingsManager.themeApplied = true;
            // Position 0 goes through setFontTypeWithoutChangeThemeFont; any other position, e.g.
            // 3, goes through setFontType.
            if (position != 0) {
                Font.setFontType(currentTypeface);
            } else {
                Font.setFontTypeWithoutChangeThemeFont(currentTypeface);
            }

            // Key "n" holds the font name and "i" the position as text, e.g. position 3 becomes
            // "3"; the same extra is sent to both StatsReporter and AnalyticsTracker.
            Analytics.Extra extra = Analytics.newExtra()
                    .putExtra("n", font.fontName)
                    .putExtra("i", String.valueOf(position));
            getActivity().startActivity(ThemeTryActivity.newIntent(getActivity(), "font", font.fontName, position));
            StatsReporter.logEvent(getActivity(), "font_local", "font_apply", "item", extra);
            AnalyticsTracker.getInstance().logEventTargets("font_local_font_apply", extra.getBundle(), 2);

        }
    }

    /**
     * Must run after the three fields have been set from the tapped font, as onFontClick does.
     */
    private void saveFontSettings() {
        Font.writeFontSettingPackageName(getActivity().getApplicationContext(), savedPackageName);
        Font.writeFontSettingName(getActivity().getApplicationContext(), savedFontName);
        Font.writeFontSettingPath(getActivity().getApplicationContext(), savedFontPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null default leaves each field null when nothing has been saved yet.
        savedPackageName = Font.readFontSettingPackageName(getActivity().getApplicationContext(), null);
        savedFontName = Font.readFontSettingName(getActivity().getApplicationContext(), null);
        savedFontPath = Font.readFontSettingPath(getActivity().getApplicationContext(), null);
        // Rescans only when no list has arrived, e.g. after onPause cancelled the first scan.
        if (fontList == null) {
            startFontLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // Resetting the reference lets onResume start a fresh scan instead of waiting on the
            // cancelled one.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public String getSelectedFontName() {
        return savedFontName;
    }
}
