/*
 * Manages hot-word files on disk in two subdirectories of a "hotWord" directory:
 * "already_download" for new downloads and "already_insert" for imported files. processLocaleFiles
 * reads the locale's files from the download directory first, copying each into the insert
 * directory, and then reads the insert directory's matching files. A file expires when its age
 * since last modification exceeds an out-date saved in preferences (ten days by default), and
 * expired files are deleted. Each file is text made of "u>" word lines and "b>" bigram lines,
 * parsed into entries and handed to a HotWordCallback.
 */
package com.android.inputmethod.latin.hotword;

import android.content.Context;

import com.bralerix.application.IMEApplication;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotWordFileManager {
    /**
     * Ten days in milliseconds, 864,000,000, which still fits in int arithmetic before widening to
     * long.
     */
    public static final long DEFAULT_OUT_DATE_MS = 10 * 24 * 60 * 60 * 1000;

    private static final String PRE_OUT_DATE_KEY = "pre_out_date_key";
    private static final String INSERT_SUB_DIR = "already_insert";
    private static final String DOWNLOAD_SUB_DIR = "already_download";
    private static final String HOT_WORD_SUB_DIR = "hotWord";

    /**
     * Receives parsed entries, one call for each valid line.
     */
    interface HotWordCallback {
        void onHotWord(HotWordEntry entry);

        void onBigram(BigramEntry entry);
    }

    public static File getHotWordDir(Context context) {
        return FileUtils.getFile(context, HOT_WORD_SUB_DIR);
    }

    /**
     * HotWordDownloader uses these same subdirectories when it decides whether a version is
     * already present.
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(getHotWordDir(context), DOWNLOAD_SUB_DIR);
        FileUtils.ensureDir(dir);
        return dir;
    }

    public static File getInsertDir(Context context) {
        File dir = new File(getHotWordDir(context), INSERT_SUB_DIR);
        FileUtils.ensureDir(dir);
        return dir;
    }

    public static void saveOutDate(long time) {
        PrefUtils.putLong(IMEApplication.getInstance(), PRE_OUT_DATE_KEY, time);
    }

    /**
     * A file counts as expired only if it exists and its age exceeds outDate. With the ten-day
     * default, a file last modified eleven days ago is expired and one modified nine days ago is
     * not.
     */
    public static boolean isExpired(File file, long outDate) {
        return file.exists() && (System.currentTimeMillis() - file.lastModified()) > outDate;
    }

    public long getOutDate() {
        return PrefUtils.getLong(IMEApplication.getInstance(), PRE_OUT_DATE_KEY, DEFAULT_OUT_DATE_MS);
    }

    /**
     * Expired files in the insert directory are read through the callback before deletion. Expired
     * files in the download directory are deleted unread.
     */
    public void processExpiredFiles(Context context, HotWordCallback callback) {
        File insertDir = getInsertDir(context);
        File[] oldFiles = insertDir.listFiles();
        processOldFiles(context, oldFiles, callback, getOutDate(), true);

        File downloadDir = getDownloadDir(context);
        File[] downloadFiles = downloadDir.listFiles();
        processOldFiles(context, downloadFiles, callback, getOutDate(), false);
    }

    public void processLocaleFiles(Context context, Locale locale, HotWordCallback readCallback,
                                   HotWordCallback importCallback) {
        // The download directory goes first with importing on, so its files are read and copied
        // into the insert directory before that directory is read.
        processLocaleDir(context, locale, getDownloadDir(context), readCallback, importCallback, true);
        processLocaleDir(context, locale, getInsertDir(context), readCallback, importCallback, false);
    }

    private void processOldFiles(Context context, File[] files, HotWordCallback callback,
                                 long outDate, boolean isInsertDir) {
        // listFiles returns null for an unreadable directory. A null array and an empty array both
        // mean there is nothing to do.
        if (files == null || files.length == 0) {
            return;
        }
        for (File oldFile : files) {
            if (isExpired(oldFile, outDate)) {
                if (isInsertDir) {
                    readFileIfExists(callback, oldFile);
                }
                FileUtils.deleteFile(oldFile);
            }
        }
    }

    public void processLocaleDir(Context context, Locale locale, File dir, HotWordCallback
            readCallback, HotWordCallback importCallback, boolean importFromDownloadDir) {
        if (!dir.exists()) {
            return;
        }

        File[] fileList = dir.listFiles();
        List<File> matchedCountryFileList = new ArrayList<File>();
        List<File> matchedLanguageFileList = new ArrayList<File>();

        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // Every country match is also a language match. For locale en_US with files
                // hot_word_en_US_3 and hot_word_en_GB_5, both match the language but only the
                // first matches the country.
                if (fileList[i].getName().startsWith("hot_word_" + locale.getLanguage())) {
                    matchedLanguageFileList.add(fileList[i]);

                    if (fileList[i].getName().startsWith("hot_word_" + locale.getLanguage() + "_" + locale.getCountry())) {
                        matchedCountryFileList.add(fileList[i]);
                    }
                }
            }

            if (matchedCountryFileList.isEmpty() && matchedLanguageFileList.isEmpty()) {
                return;
            }

            // Country-specific files take priority. In the example above only hot_word_en_US_3 is
            // read, while for en_CA no country file matches and both English files are read.
            if (!matchedCountryFileList.isEmpty()) {
                for (int i = 0; i < matchedCountryFileList.size(); i++) {
                    readFile(matchedCountryFileList.get(i), readCallback);
                    if (importFromDownloadDir) {
                        importFile(context, matchedCountryFileList.get(i), importCallback);
                    }
                }
            } else if (!matchedLanguageFileList.isEmpty()) {
                for (int i = 0; i < matchedLanguageFileList.size(); i++) {
                    readFile(matchedLanguageFileList.get(i), readCallback);
                    if (importFromDownloadDir) {
                        importFile(context, matchedLanguageFileList.get(i), importCallback);
                    }
                }
            }

        }
    }

    private void importFile(Context context, File file, HotWordCallback callback) {
        // When FileUtils.copyFile returns false, the source is read through the import callback
        // and then deleted. When it returns true, the source stays in the download directory.
        if (!FileUtils.copyFile(file, new File(getInsertDir(context), file.getName()), true)) {
            readFileIfExists(callback, file);
            FileUtils.deleteFile(file);
        }
    }

    protected void readFileIfExists(HotWordCallback callback, File oldFile) {
        if (oldFile.exists()) {
            readFile(oldFile, callback);
        }
    }

    /**
     * Any exception while opening or parsing is logged and swallowed. Entries from lines before
     * the failure have already been delivered, and later lines are skipped.
     */
    public void readFile(File file, HotWordCallback callback) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            parseStream(fis, callback);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The reader wraps the caller's stream and is not closed here; readFile closes the underlying
     * stream.
     */
    public void parseStream(FileInputStream is, HotWordCallback callback) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = in.readLine();
        while (line != null) {
            if (line.startsWith("b>")) {
                // A bigram line has four comma-separated fields. For example,
                // "b>good,morning,120,1500" gives first word "good", second word "morning",
                // frequency 120 and time 1500.
                String[] fields = line.substring("b>".length()).split(",");
                if (isValidBigramFields(fields)) {
                    callback.onBigram(
                            new BigramEntry(fields[0], fields[1], Integer.parseInt(fields[2]),
                                    Long.parseLong(fields[3])));
                }
            } else if (line.startsWith("u>")) {
                // A word line has five fields: word, shortcut, frequency, shortcut frequency and a
                // flag that is true only for "1", as in "u>hello,hi,120,10,1". Lines with any
                // other prefix are ignored.
                String[] fields = line.substring("u>".length()).split(",");
                if (isValidHotWordFields(fields)) {
                    callback.onHotWord(
                            new HotWordEntry(fields[0], fields[1], Integer.parseInt(fields[2]),
                                    Integer.parseInt(fields[3]), "1".equals(fields[4])));
                }
            }
            line = in.readLine();
        }
    }

    /**
     * Only the insert directory is checked, and the first expired file found is enough to return
     * true.
     */
    public boolean hasExpiredFiles(Context context) {
        File insertDir = getInsertDir(context);
        File[] oldFiles = insertDir.listFiles();
        if (oldFiles == null || oldFiles.length == 0) {
            return false;
        }
        long outDate = getOutDate();
        for (File oldFile : oldFiles) {
            if (isExpired(oldFile, outDate)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isNumeric(String field) {
        // The eight-digit limit keeps Integer.parseInt in range, since 99,999,999 is below the int
        // maximum. Signs and empty strings are rejected.
        return field != null && field.matches("^\\d{1,8}$");
    }

    protected boolean isValidHotWordFields(String[] fields) {
        return fields.length == 5 && isNumeric(fields[2]) && isNumeric(fields[3]);
    }

    protected boolean isValidBigramFields(String[] fields) {
        // The timestamp allows up to 18 digits, which always fits in a long for Long.parseLong.
        return fields.length == 4 && isNumeric(fields[2]) && fields[3].matches("^\\d{1,18}$");
    }
}
