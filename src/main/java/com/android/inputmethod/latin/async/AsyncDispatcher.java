/*
 * Moves suggestion work off the caller's thread. Public methods post Messages to a Handler on a
 * private HandlerThread, and handleMessage, running on that thread, forwards each message type to
 * LatinIME. Batch input flows from postInput through processInput, queryWithDictionary,
 * fetchSuggestions and postRequest to LatinIME.querySuggestions, and each layer wraps the callback
 * to filter or reshape results on the way back. A dictionaryReady flag guarded by lock gates input
 * processing: markReady opens it and learnWord's result closes it, so posted input yields no
 * suggestions until markReady has run. Static KeyboardState flags record that input or requests
 * were posted and processed.
 */
package com.android.inputmethod.latin.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.inputmethod.latin.BatchInputPoints;
import com.android.inputmethod.latin.DictionaryUpdater.ResultCallback;
import com.android.inputmethod.latin.DictionaryUpdater.WordCallback;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionResult;
import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.stats.StatsReporter;

/**
 * AsyncDispatcher runs suggestion and dictionary requests on a background handler thread.
 */
public class AsyncDispatcher implements Handler.Callback {

    /**
     * Message codes carried in Message.what; handleMessage dispatches on each of them and shutdown
     * removes each of them from the queue.
     */
    private static final int MSG_PROCESS_INPUT = 1;
    private static final int MSG_FETCH_SUGGESTIONS = 2;
    private static final int MSG_COMPUTE_SUGGESTIONS = 3;
    private static final int MSG_COMPUTE_NEXT_WORD_SUGGESTIONS = 4;
    private static final int MSG_UNLOAD_DICTIONARY = 5;
    private static final int MSG_RELOAD_DICTIONARY = 6;
    private static final int MSG_FORCE_COMMIT_INPUT = 7;

    /** Special instance that no-ops dispatch requests */
    public static final AsyncDispatcher NO_OP_DISPATCHER = new AsyncDispatcher() {
        @Override
        public void postInput(BatchInputPoints batchPoints, int lastComposedWordLen) {}

        @Override
        public void cancelPending() {}

        @Override
        public void markReady() {}

        @Override
        public void learnWord(BatchInputPoints batchPoints, int lastComposedWordLen) {}

        @Override
        public void postRequest(int sessionId, int flags, ResultCallback callback) {}

        @Override
        public boolean handleMessage(Message msg) { return true;}
    };

    /**
     * Set once at construction and null only in the instance built by the no-argument constructor.
     */
    final LatinIME latinIme;
    final InputHandler session;
    final Handler handler;
    /**
     * Gates processInput: markReady sets it and learnWord's result callback clears it.
     */
    private boolean dictionaryReady;

    /**
     * Serializes processInput, markReady and learnWord, and with them the reads and writes of
     * dictionaryReady in those methods.
     */
    private final Object lock = new Object();

    /**
     * Leaves handler, latinIme and session null for NO_OP_DISPATCHER; methods that touch handler
     * check it for null, and the paths that would use latinIme or session are overridden as
     * no-ops.
     */
    AsyncDispatcher() {
        handler = null;
        latinIme = null;
        session = null;
    }

    /**
     * Starts a dedicated HandlerThread named after the class; passing this as the Handler.Callback
     * makes handleMessage run on that thread for each message. The thread lives until shutdown
     * quits its looper.
     */
    public AsyncDispatcher(LatinIME latinIme, InputHandler session) {
        HandlerThread handlerThread = new HandlerThread(
                AsyncDispatcher.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        this.latinIme = latinIme;
        this.session = session;
    }

    /**
     * Puts the gesture points on the session's word composer before asking for suggestions,
     * because fetchSuggestions later filters the results against that same composer's typed word.
     */
    private void queryWithDictionary(final BatchInputPoints query, final int flags,
                                     final ResultCallback callback) {
        this.session.wordComposer.setBatchInputPoints(query);
        // With at most one suggestion, a result for the top word is delivered first
        this.fetchSuggestions(
                0, flags, new ResultCallback() {
                    @Override
                    public void onResult(SuggestionResult result) {
                        // With zero or one suggestions, callback receives the word result alone
                        // (one built from null for an empty result), so a finished gesture
                        // commits its word once.
                        if (result.size() <= 1) {
                            String word = result.size() == 0 ? null : result.getWord(0);
                            callback.onResult(latinIme.createWordResult(word));
                        } else {
                            // Results with two or more entries reach the callback unchanged.
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * Runs on the handler thread. When the dictionary is not ready the batch is dropped and no
     * callback fires; otherwise the result goes to suggestionPresenter with false, where learnWord
     * passes true.
     */
    private void processInput(final BatchInputPoints batchPoints,
                              final int composedWordLen) {
        synchronized (lock) {
            if (dictionaryReady) {
                this.queryWithDictionary(
                        batchPoints, composedWordLen,
                        new ResultCallback() {
                            @Override
                            public void onResult(SuggestionResult result) {
                                latinIme.suggestionPresenter.showSuggestions(result, false);
                            }
                        });
            }
        }
    }

    /**
     * Removes every queued message and runnable of all types, whereas cancelPendingWrites removes
     * only fetch requests.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** Fetches suggestions from the dictionary given the query of a given sessionId. */
    public void fetchSuggestions(int flags, int sessionId, final ResultCallback callback) {
        // The typed word used for filtering is read from the composer when the result arrives, not
        // when the request is posted.
        this.postRequest(flags, sessionId, new ResultCallback() {
                    @Override
                    public void onResult(SuggestionResult rawSuggestions) {
                        SuggestionResult filteredSuggestions = latinIme.filterSuggestions(
                                session.wordComposer.getTypedWord(), rawSuggestions);
                        callback.onResult(filteredSuggestions);
                    }
                });
    }

    /** Posts a suggestion query for the current character flow */
    public void postInput(BatchInputPoints batchPoints, int composedWordLen) {
        // Coalesces input: while a MSG_PROCESS_INPUT is still queued, a new batch is dropped and
        // the queued one runs, so at most one waits at a time. The length travels in arg2, which
        // handleMessage reads back.
        if (handler != null && !handler.hasMessages(MSG_PROCESS_INPUT)) {
            KeyboardState.inputPosted = true;
            handler.obtainMessage(MSG_PROCESS_INPUT, 0, composedWordLen, batchPoints)
                    .sendToTarget();
        }
    }

    /** Marks the dictionary as ready and clears the shown suggestions */
    public void markReady() {
        synchronized (lock) {
            if (handler != null) {
                // Drops input queued before readiness so it is not run against the new state, and
                // the empty result clears whatever suggestions were shown.
                handler.removeMessages(MSG_PROCESS_INPUT);
            }
            this.dictionaryReady = true;
            this.latinIme.suggestionPresenter.showSuggestions(SuggestionResult.EMPTY, false);
        }
    }

    /** Posts a fetch request for dictionary access. */
    public void postRequest(int flags, int sessionId, ResultCallback callback){
        // The flag is set even when handler is null and nothing is sent.
        KeyboardState.requestPosted = true;
        if (handler != null) {
            // flags goes in arg1 and sessionId in arg2, the order handleMessage hands them to
            // querySuggestions.
            handler.obtainMessage(MSG_FETCH_SUGGESTIONS, flags, sessionId, callback)
                    .sendToTarget();
        }
    }

    /** Runs a final query for the given input and reports the resulting word */
    public void learnWord(final BatchInputPoints batchPoints, final int composedWordLen) {
        synchronized (lock) {
            // Unlike processInput this ignores dictionaryReady, and it runs on the caller's
            // thread, so the composer update happens before the request is queued.
            this.queryWithDictionary(
                    batchPoints, -1 /*sessionId*/,
                    new ResultCallback() {
                        @Override
                        public void onResult(SuggestionResult result) {
                            // Clearing the flag makes processInput ignore further batches until
                            // markReady runs again.
                            dictionaryReady = false;
                            latinIme.suggestionPresenter.showSuggestions(result, true);
                            latinIme.suggestionPresenter.onSuggestionsCommitted(result);
                            // An empty result still records stats, with the empty string as the
                            // word.
                            String word = result.isEmpty() ? "" : result.getWord(0);
                            StatsReporter.recordKeyStats(
                                    latinIme,
                                    word,
                                    batchPoints.getPointerSize(),
                                    batchPoints.getXCoordinates(),
                                    batchPoints.getYCoordinates(),
                                    batchPoints.getTimes());

                        }
                    });
        }
    }

    public void cancelPendingWrites() {
        if (handler != null) {
            handler.removeMessages(MSG_FETCH_SUGGESTIONS);
        }
    }

    /**
     * Quitting the looper ends the handler thread; Handler does not deliver messages sent after
     * that.
     */
    public void shutdown() {
        if (handler != null) {
            handler.removeMessages(MSG_FETCH_SUGGESTIONS);
            handler.removeMessages(MSG_COMPUTE_SUGGESTIONS);
            handler.removeMessages(MSG_COMPUTE_NEXT_WORD_SUGGESTIONS);
            handler.removeMessages(MSG_UNLOAD_DICTIONARY);
            handler.removeMessages(MSG_RELOAD_DICTIONARY);
            handler.removeMessages(MSG_PROCESS_INPUT);
            handler.removeMessages(MSG_FORCE_COMMIT_INPUT);

            handler.getLooper().quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true tells Handler the message is consumed. The two compute cases turn arg1
        // into a boolean, with 1 meaning true and any other value false.
        switch (msg.what) {
            case MSG_PROCESS_INPUT:
                KeyboardState.inputProcessing = true;
                this.processInput((BatchInputPoints) msg.obj, msg.arg2);
                break;
            case MSG_FETCH_SUGGESTIONS:
                KeyboardState.requestProcessing = true;
                this.latinIme.querySuggestions(msg.arg1, msg.arg2, (ResultCallback) msg.obj);
                break;
            case MSG_COMPUTE_SUGGESTIONS:
                this.latinIme.computeSuggestions(
                        msg.arg1 == 1, (ResultCallback) msg.obj);
                break;
            case MSG_COMPUTE_NEXT_WORD_SUGGESTIONS:
                this.latinIme.computeNextWordSuggestions(
                        msg.arg1 == 1, (ResultCallback) msg.obj);
                break;
            case MSG_UNLOAD_DICTIONARY:
                this.latinIme.unloadDictionary((ResultCallback) msg.obj);
                break;
            case MSG_RELOAD_DICTIONARY:
                this.latinIme.reloadDictionary((ResultCallback) msg.obj);
                break;
            case MSG_FORCE_COMMIT_INPUT:
                this.latinIme.forceCommitInput((WordCallback) msg.obj);
                break;
            default:
                break;
        }
        return true;
    }
}
