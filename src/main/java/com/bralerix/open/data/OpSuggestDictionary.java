/*
 * Supplies open-platform suggestions from a JSON dictionary model instead of the keyboard's usual
 * word lookups, which here all return empty or negative answers. create() picks a locale file path
 * and passes null when that file is not valid, and loadLocalDictionary then parses the file into
 * the model and sets the loaded flag. requestSuggestions starts a background thread per call that
 * queries the model, and a handler posts the results back to SuggestManager. closeUnlocked drops
 * the model, and a thread that copies the model after that point sends nothing.
 */
package com.bralerix.open.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.CollectionPools;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.WordComposer;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.inputmethod.keyboard.dango.DangoDictionaryBase;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.OpenDictModel;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpSuggestDictionary
        extends DangoDictionaryBase {

    /**
     * The dictionary is ready only when loaded is set and model is non-null; both are written by
     * load and close and read by worker threads.
     */
    private boolean loaded;
    private OpenDictModel model;
    private ResultHandler handler;

    public OpSuggestDictionary(String dictFilePath, Locale locale, String name) {
        super(dictFilePath, locale, name);
    }

    public static OpSuggestDictionary create(Context context, Locale locale, String name) {
        final String localAbsolutePath = CollectionPools.DictPaths.getLocaleFilePath(
                                                                5, 0, locale
        );
        final File dictFile = new File(localAbsolutePath);
        // With no valid file, the path is null so loading sets loaded to false and the dictionary
        // is never ready.
        if (FileUtils.isValidFile(dictFile)) {
            return new OpSuggestDictionary(
                                                         dictFile.getAbsolutePath(),
                                                         locale, name
            );
        }

        return new OpSuggestDictionary(null, locale, name);
    }

    @Override
    protected void loadDictionary(String dictFilePath, String bigramDictFilePath, Locale locale) {
        // no-op
    }

    /**
     * A parse or read failure leaves loaded and model as they were before the call; the stream is
     * closed in every case.
     */
    @Override
    protected void loadLocalDictionary(String dictName, Locale locale) {
        InputStream inputStream = null;
        try {
            if (dictName != null) {
                File file = new File(dictName);
                if (file.exists() && file.isFile()) {
                    inputStream = new FileInputStream(dictName);
                    model = LoganSquare.parse(inputStream, OpenDictModel.class);
                    loaded = true;
                } else {
                    loaded = false;
                }
            } else {
                loaded = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean shouldAutoCommitUnlocked(SuggestionResult.Suggestion suggestion) {
        return false;
    }

    @Override
    protected ArrayList<SuggestionResult.Suggestion> getSuggestionsUnlocked(
            WordComposer wordComposer, String prevWordForDictionary, ProximityInfo proximityInfo,
            boolean blockOffensiveWords, int[] additionalFeaturesOptions,
            int sessionId) {
        return null;
    }

    @Override
    protected boolean isValidWordUnlocked(String word) {
        return false;
    }

    @Override
    protected int getFrequencyUnlocked(String word) {
        return -1;
    }

    /**
     * The handler is created on the first call and, as a no-argument Handler, binds to that
     * thread's Looper, so results are delivered on it. Each call starts a new thread and results
     * come back in completion order.
     */
    public void requestSuggestions(String keyword, List<ThirdPartyAppInfo> appInfoList) {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
        new SuggestThread(handler, keyword, appInfoList).start();
    }

    @Override
    protected boolean isReady() {
        return loaded && model != null;
    }

    @Override
    protected void closeUnlocked() {
        loaded = false;
        model = null;
    }

    /**
     * Holds the dictionary weakly so queued messages do not keep it alive; a message arriving
     * after the dictionary is collected is dropped.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<OpSuggestDictionary> outer;

        public ResultHandler(OpSuggestDictionary outer) {
            this.outer = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OpSuggestDictionary dict = outer.get();
            if (dict == null) return;
            switch (msg.what) {
                // Message code 0 carries a result list, as sent by SuggestThread.
                case 0:
                    if (msg.obj != null) {
                        SuggestManager.getInstance().onResultsLoaded((List<OpSuggestResult>) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the enclosing dictionary's loaded and model fields directly.
     */
    private class SuggestThread extends Thread {

        private Handler handler;
        private String word;
        private List<ThirdPartyAppInfo> apps;

        public SuggestThread(Handler handler, String word, List<ThirdPartyAppInfo> apps) {
            this.handler = handler;
            this.word = word;
            this.apps = apps;
        }

        /**
         * Reads loaded and model without a lock. If the dictionary is not ready when the model is
         * read, no message is sent.
         */
        @Override
        public void run() {
            OpenDictModel current = model;
            if (loaded && current != null) {
                List<OpSuggestResult> results = current.getSuggestResult(word, apps);
                // Sent with code 0 even when the result list is empty; only a null list is skipped
                // by the handler.
                handler.obtainMessage(0, results).sendToTarget();
            }
        }
    }
}
