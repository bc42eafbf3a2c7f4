/*
 * Implements all seven DownloadObserver calls with empty bodies, so a subclass overrides only the
 * steps it cares about and inherits no-ops for the others.
 */
package com.bralerix.download;

/**
 * A DownloadObserver that does nothing; subclasses take the calls they need.
 */
public class DownloadListener implements DownloadObserver {

    public DownloadListener() {
    }

    @Override
    public void onQueued(DownloadRequest request, DownloadResult result) {
    }

    @Override
    public void onStart(DownloadResult result) {
    }

    @Override
    public void onProgress(DownloadResult result) {
    }

    @Override
    public void onPause(DownloadResult result) {
    }

    @Override
    public void onCancel(DownloadRequest request, DownloadResult result) {
    }

    @Override
    public void onError(DownloadRequest request, DownloadResult result, int errorCode) {
    }

    @Override
    public void onComplete(DownloadRequest request, DownloadResult result) {
    }
}
