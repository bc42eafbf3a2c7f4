/*
 * Follows one dictionary download from start to finish. onStart records the start time. onComplete
 * hands the downloaded file to a DictUnzipTask and reports the elapsed time and the expected size.
 * onError counts a failure toward DictDownloadManager's retry limit and reports the error code
 * with its message. Every callback first calls the DownloadListener super method.
 */
package com.bralerix.dictdownload;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.bralerix.analytics.Analytics;
import com.bralerix.analytics.Analytics.Extra;
import com.bralerix.application.IMEApplication;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadRequest;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.common.DownloadErrorMessages;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.DictDownloadData;

public class DictDownloadListener extends DownloadListener
{
    /**
     * The download being followed; its dictInfo.locale tags every report, and the whole object is
     * passed on to the unzip task.
     */
    protected final DictDownloadData dictData;

	/**
	 * Set in onStart from the monotonic elapsedRealtime clock, so session_time in onComplete is
	 * not shifted by wall-clock changes; it stays 0 if onStart never ran.
	 */
	protected long startTime;

    public DictDownloadListener(DictDownloadData dictData)
    {
        this.dictData = dictData;
    }

	@Override
	public void onStart(DownloadResult result) {
		super.onStart(result);
        startTime = SystemClock.elapsedRealtime();
	}

    @Override
    public void onError(DownloadRequest request, DownloadResult result, int errorCode)
    {
        super.onError(request, result, errorCode);
        // Counts toward the limit that startDownload checks before starting a download that has no
        // observers.
        DictDownloadManager.getInstance().recordFailure();

        Extra extra = Analytics.newExtra();
        extra.putExtra("dict", dictData.dictInfo.locale);
        extra.putExtra("error_code", String.valueOf(errorCode));
        extra.putExtra("error_msg", DownloadErrorMessages.getMessage(errorCode));

		StatsReporter.logEvent(IMEApplication.getInstance(),
				"lang_dict_setting", "download_error", "item", extra);
    }

    @Override
    public void onProgress(DownloadResult result)
    {
        super.onProgress(result);
    }

    @Override
    public void onComplete(DownloadRequest request, DownloadResult result)
    {
        super.onComplete(request, result);
        startUnzip(result);

        Extra extra = Analytics.newExtra();
        extra.putExtra("dict", dictData.dictInfo.locale);
        extra.putExtra("session_time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        extra.putExtra("size", String.valueOf(dictData.dictInfo.size));

		StatsReporter.logEvent(IMEApplication.getInstance(),
				"lang_dict_setting", "download_ok", "item", extra);
    }

    protected void startUnzip(DownloadResult result)
    {
        // Runs on the shared thread pool instead of AsyncTask's serial executor, so several unzips
        // can run at once; DictUnzipTask serializes only its dictionary-list update.
        new DictUnzipTask(result, dictData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
