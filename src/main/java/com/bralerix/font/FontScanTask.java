/*
 * Builds the list of selectable fonts on an AsyncTask worker thread and reports it to a
 * ScanCallback. The order is fixed: a "Default" entry, FONTLIST assets, fonts downloaded through
 * FontCenter, then .ttf assets of the font packages that FontManager lists. The index of the entry
 * matching the selected name and path goes to onScanProgress from the worker thread. The list then
 * goes to onScanned on the main thread, and a cancelled task calls onScanCancelled instead.
 */
package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.xinmei365.fontsdk.FontCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontScanTask extends AsyncTask<Void, Void, List<FontInfo>> {
    private Activity activity;
    private com.bralerix.modularization.Font.ScanCallback callback;
    private String selectedName;
    private String selectedPath;

    public FontScanTask(Activity activity, com.bralerix.modularization.Font.ScanCallback callback, String selectedName, String selectedPath) {
        synchronized (this) {
            this.activity = activity;
            this.callback = callback;
            this.selectedName = selectedName;
            this.selectedPath = selectedPath;
        }
    }

    private class FontFileEntry {
        String packageName;
        String appName;
        String fileName;

        FontFileEntry(String pkg, String appName, String fileName) {
            this.packageName = pkg;
            this.appName = appName;
            this.fileName = fileName;
        }
    }

    protected List<FontInfo> scanFonts(Void... params) {
        List<FontInfo> ret = new ArrayList<>();

        // 内置字体
        FontInfo info = new FontInfo("Default", null, null, null, false, 1);
        // The Default entry has a null path, so the selection check, which needs the entry's path
        // to equal a non-null selected path, never picks it.
        ret.add(info);
        for (String s : Font.FONTLIST) {
            info = new FontInfo(s, "fonts/" + s + ".ttf", null, null, true, 1);
            ret.add(info);
        }

        List<FontFileEntry> assetsInfos = new ArrayList<>();
        List<com.xinmei365.fontsdk.bean.Font> downloadedFontList = FontCenter.getInstance().getDownloadedFonts();
        if (downloadedFontList != null && downloadedFontList.size() != 0) {
            for (com.xinmei365.fontsdk.bean.Font font : downloadedFontList) {
                // Downloaded cloud fonts are listed under this app's package with source "hiFont"
                // and type 3, and keep the SDK Font object in cloudFont.
                FontInfo fontInfo = new FontInfo(font.getFontName(), font.getEnLocalPath(), "hiFont",
                        activity.getPackageName(), false, 3);
                fontInfo.cloudFont = font;
                ret.add(fontInfo);
            }
        }

        //hiFont
        ArrayList<String> packageNames = null;
        // Polls FontManager up to 10 times with 100 ms sleeps, so it waits about one second at
        // most. If the list is still null, package fonts are skipped.
        for (int i = 0; i < 10; i++) {
            packageNames = FontManager.getInstance().getFontPackages();
            if (packageNames != null) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                ;
            }
        }
        if (packageNames != null) {

            for (String pkg : packageNames) {
                try {
                    // A package that cannot be opened, or whose assets cannot be listed, is
                    // skipped with a stack trace while the other packages still contribute.
                    Context context = activity.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
                    AssetManager am;
                    am = context.getAssets();
                    String[] fontNames = am.list("fonts");

                    String appName = com.bralerix.modularization.Theme.getAppName(context);
                    for (String fileName : fontNames) {
                        if (fileName.endsWith(".ttf")) {
                            FontFileEntry entry = new FontFileEntry(pkg, appName, fileName);
                            assetsInfos.add(entry);
                        }
                    }

                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    nameNotFoundException.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        for (FontFileEntry entry : assetsInfos) {
            String path = "fonts/" + entry.fileName;
            // For example, the asset "Roboto.ttf" becomes display name "Roboto" with path
            // "fonts/Roboto.ttf". replace removes every ".ttf" occurrence, not only the suffix.
            String displayName = entry.fileName.replace(".ttf", "");
            info = new FontInfo(displayName, path, entry.appName, entry.packageName, true, 2);
            ret.add(info);
        }

        int selectedIndex = -1;
        int count = ret.size();
        // Keeps the last entry whose name and path both equal the selected ones. If either
        // selected value is null, or nothing matches, the index sent is -1.
        for (int i = 0; i < count; i++) {
            FontInfo font = ret.get(i);
            if (this.selectedName != null && this.selectedPath != null) {
                if (this.selectedName.equals(font.fontName) && this.selectedPath.equals(font.fontPath)) {
                    selectedIndex = i;
                }
            }
        }

        callback.onScanProgress(selectedIndex);

        return ret;
    }

    protected void deliverResult(List<FontInfo> fonts) {
        callback.onScanned(fonts);
    }

    @Override
    protected List<FontInfo> doInBackground(Void... params) {
        return scanFonts(params);
    }

    @Override
    protected void onPostExecute(List<FontInfo> result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onScanCancelled();
    }
}
