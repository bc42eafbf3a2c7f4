package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.IMEApplication;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util.FileUtils;
import com.bralerix.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Small static helpers of the keyboard engine, one nested class per kind: string arrays, values
 * that depend on the device, running code under another locale, and text measuring.
 */
public final class CollectionPools {
    private CollectionPools() {
    }

    /** String array helpers. */
    public static final class ArrayUtils {
        private ArrayUtils() {
        }

        public static String join(String[] items) {
            return items == null ? "" : TextUtils.join(",", items);
        }
    }

    /**
     * Values that depend on the device. A device-value array holds items "MODEL:value"; the item
     * whose model is this device's wins, else the first item without a model.
     */
    public static final class DeviceConfig {
        public static final HashMap<String, String> deviceOverrideValueMap = new HashMap<>();
        public static final String[] buildKeysAndValues = {
                "HARDWARE", Build.HARDWARE, "MODEL", Build.MODEL, "BRAND", Build.BRAND,
                "MANUFACTURER", Build.MANUFACTURER
        };
        public static final String buildKeyValues = Build.MODEL;
        public static final String buildKeyValuesDebugString =
                Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.HARDWARE;

        private DeviceConfig() {
        }

        public static String getArrayValue(Resources res, int arrayId) {
            final String key = res.getResourceEntryName(arrayId);
            synchronized (deviceOverrideValueMap) {
                if (deviceOverrideValueMap.containsKey(key)) {
                    return deviceOverrideValueMap.get(key);
                }
            }
            String defaultValue = null;
            String deviceValue = null;
            for (String item : res.getStringArray(arrayId)) {
                final int colon = item.indexOf(':');
                if (colon < 0) {
                    if (defaultValue == null) {
                        defaultValue = item;
                    }
                } else if (item.substring(0, colon).equals(Build.MODEL)) {
                    deviceValue = item.substring(colon + 1);
                    break;
                }
            }
            final String value = deviceValue != null ? deviceValue : defaultValue;
            synchronized (deviceOverrideValueMap) {
                deviceOverrideValueMap.put(key, value);
            }
            return value;
        }

        public static boolean isTablet(Context context) {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        public static int getDefaultKeyboardWidth(Resources res) {
            return res.getDisplayMetrics().widthPixels;
        }

        public static int getScreenDimension(Resources res) {
            return res.getDisplayMetrics().widthPixels;
        }
    }

    /**
     * Builds a value from resources seen in the given locale, then puts the resources' own
     * locale back.
     */
    public abstract static class ResourceLoader<T> {
        protected abstract T createSettings(Resources res);

        public T load(Resources res, Locale locale) {
            final Configuration conf = res.getConfiguration();
            final Locale savedLocale = conf.locale;
            final boolean change = locale != null && !locale.equals(savedLocale);
            try {
                if (change) {
                    conf.locale = locale;
                    res.updateConfiguration(conf, null);
                }
                return createSettings(res);
            } finally {
                if (change) {
                    conf.locale = savedLocale;
                    res.updateConfiguration(conf, null);
                }
            }
        }
    }

    /** Text width helpers for key labels. */
    public static final class TextMeasureUtils {
        private TextMeasureUtils() {
        }

        public static float getStringWidth(String text, Paint paint) {
            if (TextUtils.isEmpty(text)) {
                return 0;
            }
            final Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return Math.max(bounds.width(), paint.measureText(text));
        }
    }

    /**
     * Where dictionaries are kept. A downloaded dictionary is named
     * "&lt;engine&gt;_&lt;dict type&gt;_&lt;locale&gt;_&lt;version&gt;" in the app's dictionary directory
     * (files/dict); a file without the version part is one placed there for the locale directly.
     */
    public static final class DictPaths {
        private DictPaths() {
        }

        /**
         * The path of the dictionary of an engine and type for exactly this locale: the installed
         * download listed for it (asked for or served under this locale), else the file placed
         * there for the locale.
         */
        public static String getLocaleFilePath(int engineType, int dictType, Locale locale) {
            File dir = FileUtils.getDictDir(IMEApplication.getAppContext());
            String key = String.valueOf(locale);
            for (DictLocalInfo info : DictFiles.getLocalDicts()) {
                File file = new File(dir, DictFiles.getDictFileName(info));
                if (info.engineType == engineType && info.dictType == dictType
                        && (key.equals(info.locale) || key.equals(info.usingLocale)) && file.isFile()) {
                    return file.getAbsolutePath();
                }
            }
            return new File(dir, engineType + "_" + dictType + "_" + locale).getAbsolutePath();
        }

        /**
         * The name every version of a dictionary starts with: engine, type and locale key, then
         * "_".
         */
        public static String getInfoFilePath(DictLocalInfo info) {
            return info.engineType + "_" + info.dictType + "_" + info.usingLocale + "_";
        }
    }

    /**
     * The downloaded dictionaries: their files and the local list of installed ones (kept as JSON
     * in the preference that SettingsManager.getDictionaryLocalInfo reads).
     */
    public static final class DictFiles {
        private static final String LOCAL_DICTS_KEY = "dictionary_local_info";

        private DictFiles() {
        }

        public static String getDictFileName(DictLocalInfo info) {
            if (!TextUtils.isEmpty(info.fileName)) return info.fileName;
            return DictPaths.getInfoFilePath(info) + info.version;
        }

        public static String getDictFileName(DictDownloadInfo info) {
            return info.engineType + "_" + info.dictType + "_" + info.locale + "_" + info.version;
        }

        /** Where the installed copy of a downloaded dictionary goes. */
        public static String getTargetPath(DictDownloadData data) {
            return new File(FileUtils.getDictDir(IMEApplication.getAppContext()),
                    getDictFileName(data.dictInfo)).getAbsolutePath();
        }

        /** Where the downloaded archive is saved. */
        public static String getDownloadPath(DictDownloadData data) {
            return new File(IMEApplication.getAppContext().getCacheDir(),
                    "dict_download/" + getDictFileName(data.dictInfo) + ".7z").getAbsolutePath();
        }

        /** The scratch directory the archive is unpacked into. */
        public static String getUnzipDir(DictDownloadData data) {
            return new File(IMEApplication.getAppContext().getCacheDir(),
                    "dict_unzip/" + getDictFileName(data.dictInfo)).getAbsolutePath();
        }

        /** The installed dictionaries; empty when none are listed. */
        public static List<DictLocalInfo> getLocalDicts() {
            String saved = PrefUtils.getString(IMEApplication.getAppContext(),
                    LOCAL_DICTS_KEY, "");
            int start = saved == null ? -1 : saved.indexOf('[');
            return start < 0 ? new ArrayList<DictLocalInfo>() : parseLocalDicts(saved.substring(start));
        }

        /** The list from its JSON form; an unreadable list is empty. */
        public static List<DictLocalInfo> parseLocalDicts(String json) {
            List<DictLocalInfo> list = new ArrayList<>();
            if (TextUtils.isEmpty(json)) return list;
            try {
                List<DictLocalInfo> parsed = LoganSquare.parseList(json, DictLocalInfo.class);
                if (parsed != null) list.addAll(parsed);
            } catch (IOException | RuntimeException e) {
                Log.w("DictFiles", "Unreadable dictionary list", e);
            }
            return list;
        }

        /** The list in its JSON form, to be stored with SettingsManager.setDictionaryLocalInfo. */
        public static String saveLocalDicts(List<DictLocalInfo> list) {
            try {
                return LoganSquare.serialize(list, DictLocalInfo.class);
            } catch (IOException e) {
                Log.w("DictFiles", "Cannot write dictionary list", e);
                return "[]";
            }
        }

        /**
         * Deletes the other versions of the dictionaries that the given list (its JSON form)
         * names, so replaced versions do not pile up.
         */
        public static void clearLocalDicts(String localInfo) {
            int start = localInfo == null ? -1 : localInfo.indexOf('[');
            if (start < 0) return;
            Set<String> keep = new HashSet<>();
            Set<String> listed = new HashSet<>();
            for (DictLocalInfo info : parseLocalDicts(localInfo.substring(start))) {
                keep.add(getDictFileName(info));
                listed.add(DictPaths.getInfoFilePath(info));
            }
            File[] files = FileUtils.getDictDir(IMEApplication.getAppContext()).listFiles();
            if (files == null) return;
            for (File file : files) {
                String name = file.getName();
                int lastPart = name.lastIndexOf('_');
                // Only versioned downloads of a listed dictionary are cleared; a file placed for a
                // locale, or another dictionary still being installed, stays.
                if (file.isFile() && !keep.contains(name) && lastPart > 0
                        && listed.contains(name.substring(0, lastPart + 1))
                        && TextUtils.isDigitsOnly(name.substring(lastPart + 1))
                        && name.length() > lastPart + 1) {
                    file.delete();
                }
            }
        }
    }

    /** The dictionary engines the server knows. */
    public static final class DictEngines {
        /** The engine of the keyboard's own word dictionaries. */
        public static final int ENGINE_MAIN = 0;

        private DictEngines() {
        }

        public static int defaultEngineType() {
            return ENGINE_MAIN;
        }

        /** The engine type the server files a request under; the keyboard uses the server's. */
        public static int mapEngineType(int requestEngineType) {
            return requestEngineType;
        }
    }
}
