/*
 * Installs a downloaded dictionary archive off the main thread. doInBackground extracts the 7z
 * file and checks the first extracted file's size against the expected size. It then copies that
 * file to the dictionary's target path, checks the size again and compares the copy's MD5 with the
 * server's check value; only then is the dictionary recorded in the stored list. Every return
 * deletes the archive and the unzip directory, and failures after the copy also delete the copied
 * file. onPostExecute turns the status pair into either a success hook, or a failure count plus an
 * analytics event and a logged exception carrying the diagnostics gathered during the work.
 */
package com.bralerix.dictdownload;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.inputmethod.latin.CollectionPools.DictFiles;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.analytics.Analytics;
import com.bralerix.analytics.Analytics.Extra;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.DownloadResult;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class DictUnzipTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {
    /**
     * The finished download's result; supplies the archive path and, in failure reports, its size.
     */
    protected final DownloadResult callback;

    private final DictDownloadData dictData;
    private final DictDownloadInfo dictInfo;
    /**
     * Byte size that both the extracted file and its copy must have; taken from dictInfo.size and
     * also saved in the new list entry.
     */
    private long expectedSize;

    /**
     * Diagnostics set during unzipAndVerify and read by reportResult. Each stays null until its
     * step runs; for example, partMd5 is set only when the copy passed its size check.
     */
    private String zipFileMd5;
    private String partBase64;

    private File unzippedFile;
    private String partMd5;

    public DictUnzipTask(DownloadResult callback, DictDownloadData dictData) {
        this.callback = callback;
        this.dictData = dictData;
        this.dictInfo = dictData.dictInfo;
        this.expectedSize = this.dictInfo.size;
    }

    // First 20 bytes of the file as Base64, for failure reports
    private String readPartBase64(String filePath) {
        // Returns "" when the file is missing, has 20 bytes or fewer, or cannot be read.
        File file = new File(filePath);
        String returnValue = "";
        if (FileUtils.exists(file)) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                if (file.length() > 20) {
                    byte[] partData = new byte[20];
                    inStream.read(partData);
                    returnValue = Base64.encodeToString(partData, Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    FileUtils.closeAll(inStream);
                }
            }
        }
        return returnValue;
    }

    private void updateLocalDictList() {
        // Runs under the class lock after all checks pass. It drops the first stored entry with
        // the same engine type, dictionary type and locale, and adds an entry for the new version.
        // It then saves the list and broadcasts the new-dict action, naming the replaced file when
        // there was one.
        String dictPrefString = SettingsManager.getDictionaryLocalInfo();
        // Everything before the first '[' is dropped; with no list stored yet the list is empty.
        String dictListJson = dictPrefString.substring(Math.max(0, dictPrefString.indexOf("[")),
                dictPrefString.length());
        List<DictLocalInfo> localDictList = DictFiles.parseLocalDicts(dictListJson);
        File oldDictFile = null;
        for (ListIterator<DictLocalInfo> it = localDictList.listIterator(); it.hasNext();) {
            DictLocalInfo localInfo = it.next();
            if (localInfo.engineType == dictInfo.engineType
                    && localInfo.dictType == dictInfo.dictType
                    && TextUtils.equals(localInfo.usingLocale, dictInfo.locale)) {
                it.remove();
                File dictDir = FileUtils.getDictDir(IMEApplication.getInstance());
                // Built from the replaced entry's own stored file name, so the broadcast points to
                // the previous version's file.
                oldDictFile = new File(dictDir, DictFiles.getDictFileName(localInfo));
                break;
            }
        }
        localDictList.add(new DictLocalInfo(dictInfo.engineType, dictData.toDownLocale,
                dictInfo.locale, dictInfo.version, dictInfo.dictType, dictInfo.isABTestDict,
                DictFiles.getDictFileName(dictData.dictInfo), expectedSize));
        SettingsManager.setDictionaryLocalInfo(DictFiles.saveLocalDicts(localDictList));
        // Sent after the list is saved, so a receiver reading the setting sees the new entry.
        Intent intent = new Intent("com.kikatech.ime.indian.dictionarypack.aosp.newdict");
        if (oldDictFile != null) {
            intent.putExtra("old_dict_file_path", oldDictFile.getAbsolutePath());
        }
        IMEApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Unpacks the 7z archive (LZMA/LZMA2 through commons-compress and xz) into dir. Returns 0 on
     * success, 1 when the archive can't be read or an entry would leave dir.
     */
    private static int extract7z(String archivePath, File dir) {
        SevenZFile sevenZFile = null;
        try {
            sevenZFile = new SevenZFile(new File(archivePath));
            // The root ends with the separator, so a sibling directory such as "dict_x" does not
            // pass the prefix test for "dict". An entry like "../a.dic" resolves outside the
            // directory and fails the whole extraction with 1.
            String root = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return 1;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates parent directories for entries whose directories were not listed before
                // them.
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // read returns the current entry's data until it is used up, then -1, which
                    // ends the loop.
                    while ((n = sevenZFile.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return 0;
        } catch (IOException e) {
            LogUtils.logException(e, false);
            return 1;
        } finally {
            if (sevenZFile != null) {
                try {
                    sevenZFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // Result status: 0 ok, 1 unzip, 2 verify, 3 copy, 4 unzip size, 5 copy size
    protected Pair<Integer, Integer> unzipAndVerify(Void... params) {
        boolean success = true;
        // Starts at 3 and is overwritten only by a later failure; the early failures return their
        // own codes directly.
        int resultStatusCode = 3;
        String zipFilePath = callback.getFilePath();
        // The archive's MD5 and first bytes are taken before extraction, while the file still
        // exists, for use in failure reports.
        zipFileMd5 = FileNameUtils.computeMd5(new File(zipFilePath));
        File dir = new File(DictFiles.getUnzipDir(dictData));
        FileUtils.createDir(dir);
        partBase64 = readPartBase64(zipFilePath);
        int unzipResult = extract7z(zipFilePath, dir);
        if (unzipResult != 0) {
            FileUtils.deleteFile(zipFilePath);
            FileUtils.deleteDir(dir);
            return new Pair<Integer, Integer>(1, unzipResult);
        }

        // An archive with no entries leaves the directory empty and counts as an unzip failure,
        // giving the pair (1, 0).
        File[] unzipFiles = dir.listFiles();
        if (unzipFiles == null || unzipFiles.length == 0) {
            FileUtils.deleteFile(zipFilePath);
            FileUtils.deleteDir(dir);
            return new Pair<Integer, Integer>(1, unzipResult);
        }

        // Only the first entry that listFiles returns is checked and installed; a size other than
        // dictInfo.size gives status 4.
        unzippedFile = unzipFiles[0];
        if (unzippedFile.length() != expectedSize) {
            FileUtils.deleteFile(zipFilePath);
            FileUtils.deleteDir(dir);
            return new Pair<Integer, Integer>(4, unzipResult);
        }
        String localPath = DictFiles.getTargetPath(dictData);
        if (FileUtils.copyFile(unzippedFile, localPath)) {
            success = true;
        } else {
            resultStatusCode = 3;
            success = false;
        }

        if (success) {
            File localFile = new File(localPath);
            // A copy that reports success but has a different length gives status 5.
            if (localFile.length() != expectedSize) {
                resultStatusCode = 5;
                success = false;
            }
        }
        if (success) {
            partMd5 = FileNameUtils.computeMd5(new File(localPath));
            // The MD5 of the installed copy, not of the archive, must equal the server's
            // checkValue; otherwise the status is 2.
            if (!TextUtils.equals(partMd5, dictInfo.checkValue)) {
                resultStatusCode = 2;
                success = false;
            }
        }
        if (!success) {
            // Removes the copied file, so no unverified dictionary is left at the target path.
            FileUtils.deleteFile(localPath);
            FileUtils.deleteFile(zipFilePath);
            FileUtils.deleteDir(dir);
            return new Pair<Integer, Integer>(resultStatusCode, unzipResult);
        }
        // The list is updated only after every check passes, so a failed install never replaces a
        // working entry. Unzips run in parallel: one list update at a time, so none is lost.
        synchronized (DictUnzipTask.class) {
            updateLocalDictList();
        }
        FileUtils.deleteFile(zipFilePath);
        FileUtils.deleteDir(dir);
        return new Pair<Integer, Integer>(0, unzipResult);
    }

    /**
     * Hook for subclasses, called after a successful install; it does nothing here.
     */
    protected void onSuccess() {
    }

    /**
     * Runs on the main thread through onPostExecute. Status 0 passes the saved list to
     * DictFiles.clearLocalDicts and calls onSuccess. Statuses 1 to 5 count a failure and report
     * every gathered field under a reason named after the status.
     */
    protected void reportResult(Pair<Integer, Integer> resultPair) {
        super.onPostExecute(resultPair);
        switch (resultPair.first) {
            case 0:
                DictFiles.clearLocalDicts(SettingsManager.getDictionaryLocalInfo());
                onSuccess();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                DictDownloadManager.getInstance().recordFailure();
                StringBuilder logBuilder = new StringBuilder();
                Extra extra = Analytics.newExtra();
                if (dictInfo != null) {
                    extra.putExtra("dict_url", dictInfo.downloadUrl);
                    extra.putExtra("check_value", dictInfo.checkValue);
                    logBuilder.append(", dict_url: ").append(dictInfo.downloadUrl)
                            .append(", check_value: ").append(dictInfo.checkValue);
                }
                if (callback != null) {
                    extra.putExtra("file_path", callback.getFilePath());
                    extra.putExtra("file_size", String.valueOf(callback.getFileSize()));
                    logBuilder.append(", file_path: ").append(callback.getFilePath())
                            .append(", file_size: ").append(String.valueOf(callback.getFileSize()));
                    logBuilder.append(", zipfile_exist: "
                            + FileUtils.exists(new File(callback.getFilePath())));
                    logBuilder.append(", zipfile_part_md5: " + zipFileMd5);
                }
                extra.putExtra("part_base64", partBase64);
                logBuilder.append(", part_base64: ").append(partBase64);

                String reason = "";
                logBuilder.append(", unzip_result: ").append(resultPair.second);
                // Each reason is logged with a different exception type; a checksum mismatch, for
                // example, is logged as a NoSuchElementException carrying partMd5 and the
                // extracted file's size.
                if (resultPair.first == 1) {
                    reason = "unzip";
                    logBuilder.append(", fail_reason: ").append("unzip");
                    LogUtils.logException(new IllegalStateException(logBuilder.toString()));
                } else if (resultPair.first == 2) {
                    reason = "verify";
                    logBuilder.append(", part_md5: ").append(partMd5);
                    logBuilder.append(", fail_reason: ").append("verify");
                    if (unzippedFile != null) {
                        logBuilder.append(", unzip_dict_exists: ")
                                .append(FileUtils.exists(unzippedFile));
                        logBuilder.append(", unzip_dict_size: ").append(unzippedFile.length());
                    }
                    LogUtils.logException(new NoSuchElementException(logBuilder.toString()));
                } else if (resultPair.first == 3) {
                    reason = "copy";
                    logBuilder.append(", fail_reason: ").append("copy");
                    LogUtils.logException(new IOException(logBuilder.toString()));
                } else if (resultPair.first == 4) {
                    reason = "unzip_size";
                    logBuilder.append(", fail_reason: ").append("unzip_size");
                    LogUtils.logException(new IOException(logBuilder.toString()));
                } else if (resultPair.first == 5) {
                    reason = "copy_size";
                    logBuilder.append(", fail_reason: ").append("copy_size");
                    LogUtils.logException(new IOException(logBuilder.toString()));
                }
                extra.putExtra("fail_reason", reason);
                extra.putExtra("unzip_result", String.valueOf(resultPair.second));

                StatsReporter.logEvent(IMEApplication.getInstance(), "dict_downloaded", "check_fail",
                        "tech", extra);
                break;
            }
        }
    }

    @Override
    protected Pair<Integer, Integer> doInBackground(Void... params) {
        return unzipAndVerify(params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, Integer> result) {
        reportResult(result);
    }
}
