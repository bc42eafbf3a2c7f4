/*
 * Runs file downloads as a singleton on two pool threads; its PriorityBlockingQueue orders Task
 * entries by request priority, then by creation sequence. The requests map holds each queued or
 * running request by key, so enqueue can merge duplicates and getRequest can find them. An entry
 * leaves the map on success, on failure or on removal. Each download streams into path + ".tmp",
 * is checked against the announced length, then renamed to its path. Status goes into the
 * request's DownloadResult, and every observer call is posted to the main thread in the order it
 * was raised.
 */
package com.bralerix.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralerix.download.common.DownloadErrorMessages;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.request.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches files in the background, two at a time, higher priority first. Observers hear of
 * each step on the main thread. A file is written under a temporary name and only takes its
 * own name once all its bytes have arrived.
 */
public class DownloadManager {

    /**
     * Made once in getInstance, under the class lock.
     */
    private static DownloadManager instance;

    /**
     * Key to queued or running request; every access synchronizes on the map itself.
     */
    private final Map<String, DownloadRequest> requests = new HashMap<>();
    /**
     * Main-looper handler, so observers are called on the UI thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    private DownloadManager() {
        // Core and maximum are both 2 and the queue is unbounded, so at most two downloads run;
        // the rest wait in the queue in Task.compareTo order.
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // Lets both idle threads end after 30 seconds; new tasks start threads again.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * A request for url into the file at path; it is found again by its url. Null for an empty
     * url or path.
     */
    public DownloadRequest createRequest(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        // The url is also the key, so two requests for one url merge in enqueue even when their
        // paths differ.
        return new DownloadRequest(url, url, path);
    }

    /**
     * Queues request. While a request with the same key is queued or running, the new one is
     * not started again; its observers join the running one.
     */
    public void enqueue(DownloadRequest request) {
        DownloadRequest running;
        synchronized (requests) {
            // Lookup and insert share one lock, so two enqueue calls with the same key cannot both
            // start a download.
            running = requests.get(request.getKey());
            if (running == null) {
                requests.put(request.getKey(), request);
            }
        }
        // The new request is neither stored nor run; only its observers move to the running one,
        // and they miss any callbacks that were already posted, such as onQueued.
        if (running != null && running != request) {
            for (DownloadObserver observer : request.getObservers()) {
                running.addObserver(observer);
            }
            return;
        } else if (running == request) {
            return;
        }
        // PENDING is set before queueing so that removeRequest can tell a request that has not
        // started yet.
        request.getResult().setStatus(DownloadResult.STATUS_PENDING);
        notifyQueued(request);
        executor.execute(new Task(request));
    }

    /** The queued or running request with this key, or null. */
    public DownloadRequest getRequest(String key) {
        synchronized (requests) {
            return requests.get(key);
        }
    }

    /** Cancels request; its partial file is deleted and its observers hear onCancel. */
    public void removeRequest(DownloadRequest request) {
        // Removes the mapping only when it points to this very request, so removing a request that
        // merged into another keeps the other's entry.
        synchronized (requests) {
            if (requests.get(request.getKey()) == request) {
                requests.remove(request.getKey());
            }
        }
        // A running task sees the flag between reads and after its copy loop.
        request.cancel();
        // A new Task finds the queued one because Task.equals compares request identity.
        executor.remove(new Task(request));
        // Only a request still PENDING is finished here; a running one is finished by its own
        // thread once it sees the flag.
        if (request.getResult().getStatus() == DownloadResult.STATUS_PENDING) {
            finishCanceled(request);
        }
    }

    private void finishCanceled(DownloadRequest request) {
        DownloadResult result = request.getResult();
        // The lock and status check let removeRequest and the worker both reach this point while
        // onCancel is still sent only once.
        synchronized (request) {
            if (result.getStatus() == DownloadResult.STATUS_CANCELED) {
                return;
            }
            result.setStatus(DownloadResult.STATUS_CANCELED);
        }
        // Only the partial file is deleted; an earlier complete file at the target path is left
        // alone.
        new File(result.getFilePath() + ".tmp").delete();
        notifyCanceled(request);
    }

    private void finish(DownloadRequest request) {
        synchronized (requests) {
            // Leaves the entry alone when the key now belongs to a different request.
            if (requests.get(request.getKey()) == request) {
                requests.remove(request.getKey());
            }
        }
    }

    private void run(DownloadRequest request) {
        DownloadResult result = request.getResult();
        // A request cancelled while it was queued makes no network call.
        if (request.isCanceled()) {
            finishCanceled(request);
            return;
        }
        // HttpUrl.parse returns null for malformed or non-HTTP(S) addresses, which fail with
        // ERROR_URL.
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            fail(request, DownloadErrorMessages.ERROR_URL);
            return;
        }
        result.setStatus(DownloadResult.STATUS_RUNNING);
        notifyStarted(request);
        File target = new File(result.getFilePath());
        File temp = new File(result.getFilePath() + ".tmp");
        Response response = null;
        try {
            response = RequestManager.getInstance().getHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            // A non-2xx answer or a missing body fails with ERROR_HTTP before any file is touched.
            if (!response.isSuccessful() || body == null) {
                DownloadLog.warn("download " + request.getUrl() + " answered " + response.code());
                fail(request, DownloadErrorMessages.ERROR_HTTP);
                return;
            }
            // contentLength is -1 when the server gives no length; the size check below is then
            // skipped.
            result.setTotalSize(body.contentLength());
            File dir = temp.getParentFile();
            // Another download may make the folder meanwhile: only a folder still missing fails.
            if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                fail(request, DownloadErrorMessages.ERROR_FILE);
                return;
            }
            long received = 0;
            InputStream in = body.byteStream();
            // Opening without append truncates any temp file left by an earlier attempt.
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read, so the chunk just read is dropped and nothing more
                    // is written.
                    if (request.isCanceled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    // Progress is posted only when setFileSize returns true, not on every 8 KB
                    // read.
                    if (result.setFileSize(received)) {
                        notifyProgress(request);
                    }
                }
            } finally {
                // Closed in finally; an IOException from read or write then reaches the catch
                // below, which deletes the temp file.
                out.close();
            }
            if (request.isCanceled()) {
                finishCanceled(request);
                return;
            }
            // Example: with a total of 1,000,000 and a stream that ends at 600,000, the temp file
            // is deleted and ERROR_SIZE is reported; with a total of -1, any length passes.
            if (result.getTotalSize() >= 0 && received != result.getTotalSize()) {
                temp.delete();
                fail(request, DownloadErrorMessages.ERROR_SIZE);
                return;
            }
            // File.renameTo is not guaranteed to replace an existing file, so the old one is
            // deleted first; if the rename still fails, ERROR_FILE follows.
            target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                fail(request, DownloadErrorMessages.ERROR_FILE);
                return;
            }
            // Progress and status are set before observers are told, so onComplete reads 100 and
            // SUCCESSFUL.
            result.setProgress(100);
            result.setStatus(DownloadResult.STATUS_SUCCESSFUL);
            // The key is freed before onComplete is posted, so a new enqueue of the same url
            // starts a fresh download.
            finish(request);
            notifyCompleted(request);
        } catch (IOException e) {
            DownloadLog.warn("download " + request.getUrl() + " failed: " + e);
            temp.delete();
            // An IOException caused by a cancel is reported as onCancel, not as a network error.
            if (request.isCanceled()) {
                finishCanceled(request);
            } else {
                fail(request, DownloadErrorMessages.ERROR_NETWORK);
            }
        } finally {
            // Closed on every path, including the early returns above.
            if (response != null) {
                response.close();
            }
        }
    }

    private void fail(DownloadRequest request, int errorCode) {
        // The code and status are stored before the entry is freed and observers are told, so
        // onError sees both.
        request.getResult().setErrorCode(errorCode);
        request.getResult().setStatus(DownloadResult.STATUS_FAILED);
        finish(request);
        notifyFailed(request, errorCode);
    }

    private void notifyQueued(final DownloadRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                // The observer list is read when the Runnable runs, so an observer added after
                // posting also hears the call.
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onQueued(request, request.getResult());
                }
            }
        });
    }

    private void notifyStarted(final DownloadRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onStart(request.getResult());
                }
            }
        });
    }

    private void notifyProgress(final DownloadRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onProgress(request.getResult());
                }
            }
        });
    }

    private void notifyCanceled(final DownloadRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onCancel(request, request.getResult());
                }
            }
        });
    }

    private void notifyFailed(final DownloadRequest request, final int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onError(request, request.getResult(), errorCode);
                }
            }
        });
    }

    private void notifyCompleted(final DownloadRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : request.getObservers()) {
                    observer.onComplete(request, request.getResult());
                }
            }
        });
    }

    /**
     * All notify helpers pass through here; the handler keeps their order.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The queue entry of a request: higher priority first, then first come first served. Two
     * entries of the same request are equal, so a cancelled one can be taken out of the queue.
     */
    private class Task implements Runnable, Comparable<Task> {
        /**
         * Compared by identity in equals; compareTo reads its priority and sequence.
         */
        final DownloadRequest request;

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            DownloadManager.this.run(request);
        }

        @Override
        public int compareTo(Task other) {
            if (request.getPriority() != other.request.getPriority()) {
                // Example: priorities 5 and 1 give 1 - 5 = -4, so the priority 5 task leaves the
                // queue first.
                return other.request.getPriority() - request.getPriority();
            }
            // With equal priorities, the request created earlier, by its lower sequence, goes
            // first.
            return Long.compare(request.sequence, other.request.sequence);
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when both entries hold the same request instance; that is what lets
            // executor.remove take a queued entry out.
            return o instanceof Task && ((Task) o).request == request;
        }

        @Override
        public int hashCode() {
            // Agrees with equals, since equal tasks hold the same request.
            return request.hashCode();
        }
    }
}
