/*
 * Finds a dictionary file for a type, version and locale and opens it. It first tries the path
 * DictPaths builds for the locale; if FileUtils rejects that, it scans the app's dictionary
 * directory for names starting with a lowercased prefix. The prefix comes from
 * DictPaths.getInfoFilePath on a DictLocalInfo, and among matches the file whose last
 * underscore-separated segment is the highest positive number wins. findDictionary chains these
 * steps and returns null when neither yields a file FileUtils accepts.
 */
package com.android.inputmethod.latin.navigation.dictionary2;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.CollectionPools.DictPaths;
import com.android.inputmethod.latin.DictionaryFile;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.util.Locale;

public class DictFileLocator {
    /**
     * 查找词库文件
     */
    public static DictionaryFile findDictionary(Context context, int type, int ver, Locale locale) {
        // getDictFile already returns null for a rejected path, so a null here also sends the
        // search to the directory scan.
        File f = getDictFile(context, type, ver, locale);
        if (!FileUtils.isValidFile(f)) {
            //没有然后从词库目录查找词库文件
            f = findInAppDir(context, type, ver, locale);
        }
        // The directory result goes through the same check before DictionaryFile.open sees it.
        if (!FileUtils.isValidFile(f)) return null;

        return DictionaryFile.open(f);
    }


    public static String buildKeyPrefix(int type, int ver, String key) {
        return DictPaths.getInfoFilePath(new DictLocalInfo(type, key, ver));
    }

    public static String buildLanguagePrefix(int type, int ver, Locale locale) {
        return buildKeyPrefix(type, ver,locale.getLanguage());
    }

    public static String buildLocaleKey(int type, int ver, Locale locale) {
        // With Locale("en", "US") the key part is "en_US", while buildLanguagePrefix passes only
        // "en".
        return buildKeyPrefix(type, ver,locale.getLanguage() + "_" + locale.getCountry());
    }

    public static File getDictFile(Context context, int type, int ver, Locale locale) {
        File from = new File(DictPaths.getLocaleFilePath(type, ver, locale));
        if (!FileUtils.isValidFile(from)) {
            return null;
        }

        return from;
    }


    public static File findInAppDir(Context context, int type, int ver, Locale locale) {
        File dir = FileUtils.getDictDir(context);
        File file = findInDirectory(context, dir, type, ver, locale);
        // The exists check drops a file that was listed but has since gone.
        if (file == null || !file.exists()) return null;
        return file;
    }

    /**
     * 在指定目录下查找词库文件
     */
    public static File findInDirectory(Context context, File dir, int type, int ver, Locale locale) {

        File targetFile = null;
        // listFiles gives null when dir is not a readable directory, in which case the method
        // returns null.
        File[] files = dir.listFiles();
        if (files != null) {
            // A locale with a country matches only the full language_country prefix; a
            // language-only locale uses the language prefix plus a numeric-remainder check.
            if (!TextUtils.isEmpty(locale.getCountry())) {
                String fullPrefix = buildLocaleKey(type, ver, locale).toLowerCase();
                int maxVersion = -1;
                for (File file : files) {
                    if (file != null && file.getName().toLowerCase().startsWith(fullPrefix)) {
                        int v = parseVersion(file);
                        // v > 0 skips names whose last segment is not a positive int, and strict >
                        // keeps the first listed file among equal versions; e.g. matches ending in
                        // _3 and _7 yield the _7 file.
                        if (v > 0 && (targetFile == null || v > maxVersion)) {
                            targetFile = file;
                            maxVersion = v;
                        }
                    }
                }
            } else {
                String langPrefix = buildLanguagePrefix(type, ver, locale).toLowerCase();
                int maxVersion = -1;
                for (File file : files) {
                    if (file != null && file.getName().toLowerCase().startsWith(langPrefix)) {
                        // The name must run more than one character past the prefix, and the
                        // remainder must be a number NumberUtils.isCreatable accepts.
                        if (file.getName().length() > langPrefix.length() + 1
                                && org.apache.commons.lang3.math.NumberUtils.isCreatable(file.getName().substring(langPrefix.length()))) {
                            int v = parseVersion(file);
                            if (v > 0 && (targetFile == null || v > maxVersion)) {
                                targetFile = file;
                                maxVersion = v;
                            }
                        }
                    }
                }
            }
        }
        return targetFile;
    }

    /**
     * 解析词库版本号
     */
    public static int parseVersion(File dictFile) {
        // -1 means no usable version and makes both search loops skip the file.
        if (dictFile == null || !dictFile.exists() || dictFile.getName() == null) return -1;
        String name = dictFile.getName();
        // Only the text after the last underscore counts: "x_en_5" gives 5, "x_en_v5" gives -1,
        // and "x_en_1.5" passes isCreatable but toInt cannot parse it as an int, so it also gives
        // -1.
        String[] split = name.split("_");
        if (org.apache.commons.lang3.math.NumberUtils.isCreatable(split[split.length - 1]))
            return org.apache.commons.lang3.math.NumberUtils.toInt(split[split.length - 1], -1);
        return -1;
    }


}
