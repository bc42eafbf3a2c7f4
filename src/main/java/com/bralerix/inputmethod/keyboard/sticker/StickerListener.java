package com.bralerix.inputmethod.keyboard.sticker;

import com.bralerix.download.DownloadObserver;
import com.bralerix.download.DownloadRequest;
import com.bralerix.download.DownloadResult;
import com.bralerix.model.app.Sticker;
import com.bralerix.util.FileUtils;

import java.io.File;

/**
 * Follows the download of a sticker pack's zip: when it is complete, the zip is unpacked into a
 * folder beside it, the sticker (the request's tag) is marked downloaded with that folder as its
 * local path, and it is added to the user's packs in StickerRepository.
 */
public class StickerListener implements DownloadObserver {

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
        Sticker sticker = (Sticker) result.getTag();
        File zip = new File(result.getFilePath());
        if (sticker == null || !zip.exists()) {
            return;
        }
        File dir = new File(zip.getParentFile(), sticker.stickerKey);
        if (FileUtils.unzip(zip, dir.getAbsolutePath())) {
            zip.delete();
            sticker.localPath = dir.getAbsolutePath();
            sticker.hasDownload = true;
            StickerRepository.getInstance().addSticker(sticker);
        }
    }
}
