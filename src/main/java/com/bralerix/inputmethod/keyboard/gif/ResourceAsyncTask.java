/*
 * Downloads one URL through Glide on the thread-pool executor, then copies or unzips the result to
 * a target path and reports through Callback. A static map keyed by URL blocks a second download
 * of the same URL while the first is running, and the later request, including its callback and
 * target path, is ignored. Callback.onStart runs in onPreExecute, then onSuccess or onFailure runs
 * in onPostExecute; failure also shows a toast.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceAsyncTask extends AsyncTask<Void, Void, Pair<Boolean, Exception>> {

    private static final Map<String, WeakReference<ResourceAsyncTask>> tasks = new HashMap<>();
    private Callback callback;
    private String url;
    private String targetPath;
    private WeakReference<Context> contextRef;

    private ResourceAsyncTask(Context context, String url, String targetPath, Callback callback) {
        contextRef = new WeakReference<>(context);
        this.url = url;
        this.targetPath = targetPath;
        this.callback = callback;
    }

    public static ResourceAsyncTask download(Context context, String url, String targetPath, Callback callback) {
        if (!tasks.containsKey(url)) {
            ResourceAsyncTask task = new ResourceAsyncTask(context, url, targetPath, callback);
            task.executeOnExecutor(ResourceAsyncTask.THREAD_POOL_EXECUTOR);
            tasks.put(url, new WeakReference<>(task));
        }
        return null;
    }

    @Override
    protected Pair<Boolean, Exception> doInBackground(Void... params) {
        return downloadResource(params);
    }

    protected Pair<Boolean, Exception> downloadResource(Void... params) {
        boolean result = false;
        Exception exception = null;
        try {
            // get() blocks, which is fine here because this runs off the main thread;
            // Integer.MIN_VALUE sizes ask Glide for the original size.
            File cacheFile = Glide.with(IMEApplication.getInstance())
                    .load(url)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
            // An archive unzips into targetPath; any other file (gif, png, mp4) is copied there.
            if (FileUtils.isArchive(cacheFile)) {
                result = FileUtils.unzip(cacheFile, targetPath);
            } else {
                result = FileUtils.copyFile(cacheFile, targetPath);
            }
        } catch (Exception e) {
            exception = e;
            Log.e("ResourceAsyncTask", "get resource error!", e);
        }
        return new Pair<>(result, exception);
    }

    @Override
    protected void onPostExecute(Pair<Boolean, Exception> result) {
        notifyResult(result);
    }

    protected void notifyResult(Pair<Boolean, Exception> result) {
        // The key is removed before the callbacks run, so a callback may start a new download of
        // the same URL.
        tasks.remove(url);
        if (!result.first) {
            if (callback != null) {
                callback.onFailure();
            }
            Toast.makeText(IMEApplication.getInstance(), IMEApplication.getInstance().getString(R.string.f_), Toast.LENGTH_SHORT).show();
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStart();
        }
    }

    public interface Callback {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
