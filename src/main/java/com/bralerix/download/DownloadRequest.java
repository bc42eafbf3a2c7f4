package com.bralerix.download;

import android.content.Context;

import com.bralerix.model.app.Sticker;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One file to fetch: its address, where it goes, its priority and the observers that follow
 * it. A request is found again in DownloadManager by its key.
 */
public class DownloadRequest {

    private final String key;
    private final String url;
    private final DownloadResult result;
    private final Config config = new Config();
    private final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    private volatile int priority;
    private volatile boolean canceled;
    final long sequence;

    private static long nextSequence;

    DownloadRequest(String key, String url, String path) {
        this.key = key;
        this.url = url;
        this.result = new DownloadResult(url, path);
        synchronized (DownloadRequest.class) {
            sequence = nextSequence++;
        }
    }

    /**
     * The download of a sticker pack's zip. A channel 1 pack is found by its zip address, other
     * packs by their sticker key.
     */
    public static DownloadRequest create(Context context, Sticker sticker) {
        String key = sticker.channelType == 1 ? sticker.zipPackage : sticker.stickerKey;
        File dir = new File(context.getFilesDir(), "stickers");
        String path = new File(dir, sticker.stickerKey + ".zip").getAbsolutePath();
        DownloadRequest request = new DownloadRequest(key, sticker.zipPackage, path);
        request.getConfig().setSticker(sticker);
        return request;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public DownloadResult getResult() {
        return result;
    }

    public Config getConfig() {
        return config;
    }

    /** Requests with a higher priority leave the queue first. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void addObserver(DownloadObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    List<DownloadObserver> getObservers() {
        return observers;
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }

    /**
     * What the request carries besides the file: the sticker it downloads, which comes back as
     * the result's tag.
     */
    public class Config {
        public void setSticker(Sticker sticker) {
            result.setTag(sticker);
        }
    }
}
