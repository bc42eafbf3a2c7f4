package com.bralerix.download;

/**
 * Follows one download. Every call comes on the main thread.
 */
public interface DownloadObserver {

    /** The request was taken into the queue. */
    void onQueued(DownloadRequest request, DownloadResult result);

    /** The transfer began. */
    void onStart(DownloadResult result);

    /** Another percent arrived; result.getProgress() tells how far. */
    void onProgress(DownloadResult result);

    void onPause(DownloadResult result);

    /** The request was removed before it finished; no file is left. */
    void onCancel(DownloadRequest request, DownloadResult result);

    /** The download failed; errorCode is one of DownloadErrorMessages' codes. */
    void onError(DownloadRequest request, DownloadResult result, int errorCode);

    /** The whole file is at result.getFilePath(). */
    void onComplete(DownloadRequest request, DownloadResult result);
}
