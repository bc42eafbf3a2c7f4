package com.bralerix.download;

/**
 * The state of one download: its status, how far it got, the file and the tag the request
 * carries.
 */
public class DownloadResult {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_CANCELED = 32;

    private final String url;
    private final String filePath;
    private volatile int status = STATUS_PENDING;
    private volatile long fileSize;
    private volatile long totalSize = -1;
    private volatile int progress;
    private volatile int errorCode;
    private Object tag;

    DownloadResult(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    /** Bytes received so far; the size of the file once the download is complete. */
    public long getFileSize() {
        return fileSize;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getTag() {
        return tag;
    }

    void setTag(Object tag) {
        this.tag = tag;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    long getTotalSize() {
        return totalSize;
    }

    /** Records the bytes received and returns true when the percent changed. */
    boolean setFileSize(long fileSize) {
        this.fileSize = fileSize;
        int next = totalSize > 0 ? (int) (fileSize * 100 / totalSize) : 0;
        if (next != progress) {
            progress = next;
            return true;
        }
        return false;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }
}
