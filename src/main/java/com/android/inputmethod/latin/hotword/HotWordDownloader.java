/*
 * Fetches hot-word file metadata from a server API and downloads the described file into the
 * hot-word download directory. requestHotWordFile enqueues the Retrofit call. A usable response
 * starts a download, enables the file's language in HotWordSettings and stores the server's expiry
 * age. The file name built in downloadFile follows the "hot_word_<locale>_<version>" pattern that
 * HotWordFileManager matches by locale prefix. This object observes its own downloads: completion
 * sends a local "action_refresh_hot_word" broadcast and logs an analytics event, and failure logs
 * the error code.
 */
package com.android.inputmethod.latin.hotword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bralerix.application.IMEApplication;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadObserver;
import com.bralerix.download.DownloadRequest;
import com.bralerix.download.DownloadResult;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.WordFile;
import com.bralerix.request.RequestManager;

import java.io.File;

public class HotWordDownloader implements DownloadObserver {
    /**
     * The call is created once, when the downloader is constructed. requestHotWordFile enqueues
     * this instance and cancelRequest cancels the same one.
     */
    private retrofit2.Call<ResultData<WordFile>> request = RequestManager
            .getInstance().getApi().getHotWordFile();

    public HotWordDownloader() {
    }

    public void requestHotWordFile() {
        request.enqueue(new RequestManager.RequestCallback<ResultData<WordFile>>() {
            @Override
            public void onSuccess(retrofit2.Response<ResultData<WordFile>> response,
                                  ResultData<WordFile> resultData) {
                if (resultData == null || resultData.data == null) {
                    return;
                }

                // A download needs a URL, a locale and a positive id. The id becomes the version
                // part of the file name.
                if (!TextUtils.isEmpty(resultData.data.fileUrl) && !TextUtils
                        .isEmpty(resultData.data.locale) && resultData.data.id > 0) {
                    downloadFile(resultData.data.fileUrl, resultData.data.locale,
                            String.valueOf(resultData.data.id));
                }

                // The language is enabled even when the download conditions above were not met.
                if (!TextUtils.isEmpty(resultData.data.locale)) {
                    // Apache Commons LocaleUtils parses a string such as "en_US" into a Locale
                    // with language "en" and country "US".
                    HotWordSettings.addEnabledLanguage(org.apache.commons.lang3.LocaleUtils.toLocale(resultData
                            .data.locale));
                }

                // The value is stored as an age in milliseconds. HotWordFileManager treats a file
                // whose last modification is older than this as expired.
                if (resultData.data.outDate > 0) {
                    HotWordFileManager.saveOutDate(resultData.data.outDate);
                }
            }
        });
    }

    public void downloadFile(String url, String locale, String version) {
        // With locale "en_US" and id 7 the name is "hot_word_en_US_7". If a file of that name is
        // already in the insert directory, nothing is downloaded.
        File fileInInsertDir = new File(HotWordFileManager.getInsertDir(IMEApplication.getInstance()), "hot_word_" + locale + "_" + version);
        if (fileInInsertDir.exists()) {
            return;
        }

        // The same name is also checked in the download directory, so an existing file for this
        // version is not fetched again.
        File localFile = new File(HotWordFileManager.getDownloadDir(IMEApplication.getInstance()), "hot_word_" + locale + "_" + version);
        if (localFile.exists()) {
            return;
        }

        // createRequest may return null, in which case nothing is enqueued and no observer is
        // attached.
        DownloadRequest request = DownloadManager.getInstance().createRequest(url, localFile.getAbsolutePath());
        if (request != null) {
            request.addObserver(this);
            request.setPriority(1);
            DownloadManager.getInstance().enqueue(request);
        }
    }

    public void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }


    @Override
    public void onProgress(DownloadResult result) {

    }

    @Override
    public void onQueued(DownloadRequest request, DownloadResult result) {

    }

    @Override
    public void onStart(DownloadResult result) {

    }

    @Override
    public void onPause(DownloadResult result) {

    }

    @Override
    public void onCancel(DownloadRequest request, DownloadResult result) {

    }

    @Override
    public void onComplete(DownloadRequest request, DownloadResult result) {
        LocalBroadcastManager.getInstance(IMEApplication.getInstance()).sendBroadcast(new Intent("action_refresh_hot_word"));
        AnalyticsTracker.getInstance().logEventTargets("download_hot_word_success",
                (Bundle) null, 4);
    }

    @Override
    public void onError(DownloadRequest request, DownloadResult result, int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("error_code", String.valueOf(errorCode));
        AnalyticsTracker.getInstance().logEventTargets("download_hot_word_failed",
                bundle, 4);
    }
}
