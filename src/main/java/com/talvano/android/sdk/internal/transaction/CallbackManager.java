/*
 * Keeps the process-wide lists of remote listeners and fans SDK events out to them through
 * RemoteCallbackList broadcasts. There are four groups: agent callbacks keyed by agent pattern,
 * session services, voice message handlers, and recognition callbacks. broadcastResponse is the
 * main path for server responses. It checks the transaction against RequestManager2, clears the
 * request, and sends the raw response to session services. It then routes the typed payload to the
 * agent, session, driver, ASR or error broadcasters and finally reports an IDLE session state.
 * broadcastVoice wraps voice messages with LISTENING, PROCESSING or IDLE session updates. init
 * must run before anything else, and destroy kills every list and returns the class to the
 * uninitialized state.
 */
package com.talvano.android.sdk.internal.transaction;

import android.content.Context;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.talvano.android.sdk.internal.model.AgentResponse;
import com.talvano.android.sdk.internal.model.AsrResponse;
import com.talvano.android.sdk.internal.model.DriverRequest;
import com.talvano.android.sdk.internal.model.ErrorResponse;
import com.talvano.android.sdk.internal.model.ResponseModel;
import com.talvano.android.sdk.internal.asr.RecognitionHandler;
import com.talvano.android.sdk.pub.AgentEvent;
import com.talvano.android.sdk.pub.AgentProvider;
import com.talvano.android.sdk.pub.AgentTarget;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.MessageHandler.MessageType;
import com.talvano.android.sdk.pub.RecognitionCallback;
import com.talvano.android.sdk.pub.RecognitionResult;
import com.talvano.android.sdk.pub.RemoteCallback;
import com.talvano.android.sdk.pub.SessionResult;
import com.talvano.android.sdk.pub.TransactionId;
import com.talvano.android.sdk.pub.VoiceSessionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Static holder with no instances; whether callbacksByAgent is null is the only initialization
 * flag.
 */
public class CallbackManager {

    /**
     * Session phases forwarded to session services by broadcastSessionProgress2.
     */
    public enum SessionState {
        LISTENING,
        PROCESSING,
        IDLE
    }

    /**
     * Keys are used as regular expressions that must match a whole agent name; the map is also the
     * initialization flag and a lock.
     */
    private static Map<String, RemoteCallbackList<RemoteCallback>> callbacksByAgent;
    /**
     * Also serves as the lock for every session broadcast and for the agent-map cleanup in
     * destroy.
     */
    private static RemoteCallbackList<VoiceSessionService> sessionCallbacks;
    private static RemoteCallbackList<MessageHandler> voiceCallbacks;
    /**
     * Unlike the session and voice lists, broadcasts to this list take no lock.
     */
    private static RemoteCallbackList<RecognitionCallback> asrCallbacks;

    /**
     * Gets the list of agent callbacks that match the specified agent.
     *
     * @param agent The agent to match. If null, all callbacks are returned.
     *
     * @return The list of matching callbacks, or null if there are none.
     */
    private static List<RemoteCallbackList<RemoteCallback>> getAgentCallbacks(String agent) {

        // Each matching list is added once, in the map's iteration order, which HashMap leaves
        // unspecified.
        List<RemoteCallbackList<RemoteCallback>> returningList = new ArrayList<RemoteCallbackList<RemoteCallback>>();

        synchronized(callbacksByAgent) {
            for(Entry<String, RemoteCallbackList<RemoteCallback>> entry: callbacksByAgent.entrySet()) {

                String targetAgent = entry.getKey();

                // String.matches treats the stored key as a pattern; for example, a key "nav.*"
                // matches the agent "navigation". A null agent skips the filter and selects every
                // list.
                if((agent != null) && !agent.matches(targetAgent)) {
                    continue;
                }

                returningList.add(callbacksByAgent.get(targetAgent));
            }
        }

        // Callers treat a null result as "no listeners" and return false.
        return (!returningList.isEmpty() ? returningList : null);
    }

    /**
     * Throws IllegalStateException if init has not run; after it returns, broadcasts return false
     * and register calls throw until init runs again.
     */
    public static void destroy() {
        checkInitialized();

        synchronized(sessionCallbacks) {
            for(Entry<String, RemoteCallbackList<RemoteCallback>> entry : callbacksByAgent.entrySet()) {
                RemoteCallbackList<RemoteCallback> list = callbacksByAgent.get(entry.getKey());
                // kill unregisters every callback in the list, and later register calls on it
                // return false.
                list.kill();
            }

            callbacksByAgent.clear();
        }

        // Nulling the map first marks the class uninitialized before the other lists are released.
        callbacksByAgent = null;

        sessionCallbacks.kill();
        sessionCallbacks = null;

        voiceCallbacks.kill();
        voiceCallbacks = null;

        asrCallbacks.kill();
        asrCallbacks = null;
    }

    /**
     * Rejects null listeners, and listeners without a Binder, with IllegalArgumentException before
     * they reach a RemoteCallbackList.
     */
    private static void checkBinder(IInterface iface) {
        boolean isOk = true;
        String message = "";

        if(iface == null) {
            isOk = false;
            message = ", null interface";
        } else if (iface.asBinder() == null) {
            isOk = false;
            message = ", null Binder";
        }

        if(!isOk) {
            throw new IllegalArgumentException("Invalid Interface Argument" + message);
        }
    }

    /**
     * Sends the error and then the IDLE state, both for the first active request, which may be
     * null; the return value is the error broadcast's result only.
     */
    public static boolean broadcastSessionErrorAndIdle(long errorCode, long errorType, String errorMessage) {
        TransactionId id = RequestManager2.getActiveRequest();
        boolean result = broadcastSessionError2(id, errorCode, errorType, errorMessage);
        broadcastSessionProgress2(id, SessionState.IDLE);
        return result;
    }

    /**
     * Idempotent: the lists are created only on the first call or after destroy, and existing
     * registrations survive repeated calls. The context is not used.
     */
    public static boolean init(Context context) {

        if (callbacksByAgent == null) {
            callbacksByAgent = new HashMap<String, RemoteCallbackList<RemoteCallback>>();
            sessionCallbacks = new RemoteCallbackList<VoiceSessionService>();
            voiceCallbacks = new RemoteCallbackList<MessageHandler>();
            asrCallbacks = new RemoteCallbackList<RecognitionCallback>();
        }

        // True on every path, because the map is non-null once the block above has run.
        return (callbacksByAgent != null);
    }


    // =========  VOICE  =========

    public static boolean broadcastVoice(Message message) {

        // Stays true only if every handler returns true; a handler that throws is logged and does
        // not change it.
        boolean result = true;

        if (!isInitialized()) {
            result = false;
        } else {
            MessageType messageType = RecognitionHandler.getMessageType2(message);
            TransactionId activeRequest = RequestManager2.getActiveRequest();

            // LISTENING is announced before the handlers see the start message, while PROCESSING
            // and IDLE are announced after them.
            if (messageType == MessageType.MsgStartListening) {
                broadcastSessionProgress2(activeRequest, SessionState.LISTENING);
            }

            synchronized (voiceCallbacks) {
                try {

                    // beginBroadcast returns how many handlers are registered; getBroadcastItem
                    // indexes are valid only until finishBroadcast.
                    final int numberOfCallbacks = voiceCallbacks.beginBroadcast();

                    for (int index = 0; index < numberOfCallbacks; index++) {
                        try {
                            // Each handler gets its own copy from Message.obtain, so one handler
                            // recycling or changing its message cannot affect the next.
                            Message tempCopy = Message.obtain(message);
                            result &= voiceCallbacks.getBroadcastItem(index).handleMessage(messageType, tempCopy);
                        } catch(Exception e) {
                            Log.e("VB::SDK::CallbackManager", "broadcastVoice Callback Failed!", e);
                        }
                    }

                } catch(IllegalStateException e) {
                    Log.e("VB::SDK::CallbackManager", "broadcastVoice(BAD STATE)", e);
                    // voiceCallbacks.beginBroadcast can throw the state exception if called twice from OS.
                    result = false;
                } finally {
                    // Runs even when a handler throws, so the list is not left stuck in a
                    // broadcast.
                    voiceCallbacks.finishBroadcast();
                }
            }

            // Other message types end the call with no session state change.
            switch (messageType) {
                case MsgStopListening:
                case MsgProcessing:
                    broadcastSessionProgress2(activeRequest, SessionState.PROCESSING);
                    break;

                case MsgTtsCancel:
                case MsgListeningError:
                case MsgListeningCancel:
                    broadcastSessionProgress2(activeRequest, SessionState.IDLE);
                    break;

                default:
                    // No updates are required for other message types.
            }
        }

        return result;
    }
    // End VOICE


    // =========  AGENT  =========

    public static boolean broadcastAgentError2(ErrorResponse response) {
        // Logs the result value in hex; for example, 255 appears as "(0xff)".
        Log.d("VB::SDK::CallbackManager",
                "::broadcastAgentError() " + response.getResultMessage() + "\t(0x" + Long.toHexString(response.getResultValue()) + ")");

        boolean result = true;

        if (!isInitialized()) {
            result = false;
        } else {
            // A null agent selects every agent list, so errors reach all agent callbacks.
            List<RemoteCallbackList<RemoteCallback>> callbacks = getAgentCallbacks(null);

            if (callbacks == null) {
                result = false;
            } else {

                for(RemoteCallbackList<RemoteCallback> current : callbacks){

                    final int numberOfCallbacks = current.beginBroadcast();

                    for (int index = 0; index < numberOfCallbacks; index++) {
                        Log.v("VB::SDK::CallbackManager", "broadcastAgentError() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                        try {
                            // A callback that returns true stops delivery within its own list, but
                            // the other agent lists are still notified.
                            if (current.getBroadcastItem(index).onAgentMessage(response, response.getResultMessage())) {
                                break;
                            }
                        } catch (Exception e) {
                            Log.e("VB::SDK::CallbackManager", "broadcastAgentError() Failed!", e);
                        }
                    }

                    // Reached after a break as well, so each beginBroadcast is paired with a
                    // finishBroadcast.
                    current.finishBroadcast();
                }

            }
        }

        return result;
    }

    /**
     * Returns false when uninitialized, when the transaction is no longer active and there is no
     * error, or when an error response without a request ID carries a client response node;
     * otherwise it returns true.
     */
    public static boolean broadcastResponse(ResponseModel responseModel) {
        boolean result = false;

        if (isInitialized()) {
            TransactionId transactionId = responseModel.getResponse().getTransactionId();
            // The current transaction ID is tried first, then the deprecated one, and whichever is
            // active is used for the rest of the call.
            boolean broadcast = RequestManager2.isActive(transactionId);
            boolean hasError = responseModel.getResultValue() != 0;

            if (!broadcast) {
                transactionId = responseModel.getResponse().getDeprecatedTransactionId();
                broadcast = RequestManager2.isActive(transactionId);
            }

            // An error response is still delivered when neither ID is active, but only after the
            // checks below.
            if (broadcast || hasError) {
                if (!broadcast) {
                    if (responseModel.getResponse().hasClientResponseNode()) {
                        return result;
                    }

                    Log.d("VB::SDK::CallbackManager", "Response Error, no requestId");
                    // An error that cannot be matched to a request clears every pending request.
                    RequestManager2.clearAll();
                }

                // Clears the entire active list whenever this ID is in it, not just this entry.
                RequestManager2.removeRequest(transactionId);
                // Session services get the raw response before any typed listener sees the
                // payload.
                broadcastRawResponse2(transactionId, responseModel.getResponse());

                // Every branch sets the result to true except ASR, where a non-final result leaves
                // it false; for example, a partial transcript does not trigger the IDLE update
                // below.
                switch (responseModel.getResponseType()) {

                    case AGENT:
                        AgentResponse agentResponse = responseModel.getAgentResponse();
                        result = broadcastAgentData2(agentResponse, agentResponse.getData());
                        result = true;
                        break;

                    case SESSION:
                        result = broadcastSessionResponse2(responseModel.getSessionResponse());
                        result = true;
                        break;

                    case DRIVER:
                        DriverRequest driverRequest = responseModel.getDriverRequest();
                        result = broadcastDriverRequest2(driverRequest, driverRequest.getData());
                        result = true;
                        break;

                    case ASR:
                        AsrResponse asrResponse = responseModel.getAsrResponse();
                        broadcastAsrData2(asrResponse, asrResponse.getData());
                        if (asrResponse.isFinalResult()) {
                            result = true;
                        }
                        break;

                    case ERROR:
                        result = broadcastAgentError2(responseModel.getErrorResponse());
                        result = true;
                        break;

                    default:
                        result = true;
                        Log.e("VB::SDK::CallbackManager", "broadcastResponse() Unknown Model: " + responseModel.getResponseType().toString());
                }

                // IDLE is reported only once the exchange has finished, so a partial ASR result
                // leaves the session in its current state.
                if (result) {
                    broadcastSessionProgress2(transactionId, SessionState.IDLE);
                }

                // From here the return value is true whether or not any listener was found.
                result = true;
            } else {
                // A late response for a request that was replaced or cleared is dropped.
                Log.d("VB::SDK::CallbackManager", "Response no longer active!");
            }
        }

        return result;
    }

    private static boolean broadcastAgentData2(AgentTarget target, JSONObject agentData) {

        boolean result = true;

        if (!isInitialized()) {
            result = false;
        } else {
            Log.d("VB::SDK::CallbackManager", "broadcastAgentData(" + target.getAgent() + ")");

            // Only lists whose key pattern matches the target's agent are notified; with no match,
            // the method returns false.
            List<RemoteCallbackList<RemoteCallback>> callbacks = getAgentCallbacks(target.getAgent());

            if (callbacks == null) {
                result = false;
            } else {

                for(RemoteCallbackList<RemoteCallback> current : callbacks){

                    final int numberOfCallbacks = current.beginBroadcast();

                    for (int index = 0; index < numberOfCallbacks; index++) {
                        Log.v("VB::SDK::CallbackManager", "broadcastAgentData() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                        try {
                            // Every matching callback is called; unlike the error path, nothing
                            // stops the loop early.
                            current.getBroadcastItem(index).onAgentUpdate(target, agentData);
                        } catch (Exception e) {
                            Log.e("VB::SDK::CallbackManager", "broadcastAgentData() Failed!", e);
                        }
                    }

                    current.finishBroadcast();
                }

            }
        }

        return result;
    }
    // End AGENT


    // =========  ASR  =========

    public static boolean registerAsrListener(RecognitionCallback callback) {
        // Throws IllegalStateException before init and IllegalArgumentException for a null
        // interface or Binder; RemoteCallbackList.register returns false once its list has been
        // killed.
        checkInitialized();
        checkBinder(callback);
        return asrCallbacks.register(callback);
    }

    /**
     * Delivers the result to every recognition callback; returns true whenever the class is
     * initialized, even with no listeners.
     */
    private static boolean broadcastAsrData2(RecognitionResult asrResult, JSONObject json) {

        boolean result = false;

        if (isInitialized()) {
            final int numberOfCallbacks = asrCallbacks.beginBroadcast();

            for (int index = 0; index < numberOfCallbacks; index++) {
                Log.v("VB::SDK::CallbackManager", "broadcastAsrData() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                try {
                    asrCallbacks.getBroadcastItem(index).onRecognitionResult(asrResult, json);
                } catch (Exception e) {
                    Log.e("VB::SDK::CallbackManager", "broadcastAsrData() Failed!", e);
                }
            }

            asrCallbacks.finishBroadcast();
            result = true;
        }

        return result;
    }
    // End ASR


    // =========  Driver Request  =========

    private static boolean broadcastDriverRequest2(AgentEvent target, JSONObject driverRequest) {

        boolean result = true;

        if (!isInitialized()) {
            result = false;
        } else {

            // Uses the same pattern match as agent data, but calls onAgentEvent with the driver
            // request payload.
            List<RemoteCallbackList<RemoteCallback>> callbacks = getAgentCallbacks(target.getAgent());

            if (callbacks == null) {
                result = false;
            } else {

                for(RemoteCallbackList<RemoteCallback> current : callbacks){

                    final int numberOfCallbacks = current.beginBroadcast();

                    for (int index = 0; index < numberOfCallbacks; index++) {
                        Log.v("VB::SDK::CallbackManager", "broadcastDriverRequest() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                        try {
                            current.getBroadcastItem(index).onAgentEvent(target, driverRequest);
                        } catch (Exception e) {
                            Log.e("VB::SDK::CallbackManager", "broadcastDriverRequest() Failed!", e);
                        }
                    }

                    current.finishBroadcast();
                }

            }
        }

        return result;
    }
    // End Driver Request


    // =========  Session  =========

    public static boolean registerSessionListener(VoiceSessionService service) {
        // Same preconditions as registerAsrListener.
        checkInitialized();
        checkBinder(service);
        return sessionCallbacks.register(service);
    }

    /**
     * Returns true once initialized, regardless of how many services were notified or failed.
     */
    private static boolean broadcastSessionResponse2(SessionResult sessionResult) {

        boolean result = false;

        if (isInitialized()) {
            synchronized (sessionCallbacks) {
                final int numberOfCallbacks = sessionCallbacks.beginBroadcast();

                for (int index = 0; index < numberOfCallbacks; index++) {
                    Log.v("VB::SDK::CallbackManager", "broadcastSessionResponse() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                    try {
                        sessionCallbacks.getBroadcastItem(index).handleSessionResult(sessionResult);
                    } catch (Exception e) {
                        Log.e("VB::SDK::CallbackManager", "broadcastSessionResponse() Failed!", e);
                    }
                }

                sessionCallbacks.finishBroadcast();
                result = true;
            }
        }

        return result;
    }

    /**
     * Sends the code, the value and the message to each session service for the given transaction,
     * which may be null.
     */
    public static boolean broadcastSessionError2(TransactionId transactionId, long errorCode, long errorValue, String errorMessage) {

        boolean result = false;

        if (isInitialized()) {
            Log.v("VB::SDK::CallbackManager", "broadcastSessionError() code=" + errorCode + "  error=" + errorValue + "   message=" + errorMessage);
            synchronized (sessionCallbacks) {
                try {
                    final int numberOfCallbacks = sessionCallbacks.beginBroadcast();

                    for (int index = 0; index < numberOfCallbacks; index++) {
                        Log.v("VB::SDK::CallbackManager", "broadcastSessionError() " + Integer.toString(index + 1) + " of " + numberOfCallbacks);
                        try {
                            sessionCallbacks.getBroadcastItem(index).sendSessionData(transactionId, errorCode, errorValue, errorMessage);
                        } catch (Exception e) {
                            Log.e("VB::SDK::CallbackManager", "Session Callback Failed!", e);
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e("VB::SDK::CallbackManager", "broadcastSessionProgress(BAD STATE)", e);
                    // sessionCallbacks.beginBroadcast can throw the state exception if called twice from OS.
                } finally {
                    sessionCallbacks.finishBroadcast();
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Tells every session service about the state change through one method per state; callback
     * failures and a failed beginBroadcast are logged only.
     */
    public static boolean broadcastSessionProgress2(TransactionId transactionId, SessionState sessionState) {

        boolean result = false;

        if (isInitialized()) {
            Log.v("VB::SDK::CallbackManager", "broadcastSessionProgress() " + sessionState);
            synchronized (sessionCallbacks) {
                try {
                    final int numberOfCallbacks = sessionCallbacks.beginBroadcast();


                    for (int index = 0; index < numberOfCallbacks; index++) {
                        try {
                            VoiceSessionService callback = sessionCallbacks.getBroadcastItem(index);

                            switch (sessionState) {
                                case LISTENING:
                                    callback.stopSession(transactionId);
                                    break;
                                case PROCESSING:
                                    callback.cancelSession(transactionId);
                                    break;
                                case IDLE:
                                    callback.startSession(transactionId);
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("VB::SDK::CallbackManager", "Session Callback Failed!", e);
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e("VB::SDK::CallbackManager", "broadcastSessionProgress(BAD STATE)", e);
                    // sessionCallbacks.beginBroadcast can throw the state exception if called twice from OS.
                } finally {
                    sessionCallbacks.finishBroadcast();
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * The raw response goes to session services before the typed broadcast in broadcastResponse.
     */
    private static boolean broadcastRawResponse2(TransactionId transactionId, AgentProvider raw) {

        // Sends the unparsed response to session services for the transaction found by
        // broadcastResponse.
        boolean result = false;

        if (isInitialized()) {
            synchronized (sessionCallbacks) {
                final int numberOfCallbacks = sessionCallbacks.beginBroadcast();

                for (int index = 0; index < numberOfCallbacks; index++) {
                    try {
                        sessionCallbacks.getBroadcastItem(index).sendRequest(transactionId, raw);
                    } catch (Exception e) {
                        Log.e("VB::SDK::CallbackManager", "broadcastRawResponse() Failed!", e);
                    }
                }

                sessionCallbacks.finishBroadcast();
                result = true;
            }
        }

        return result;
    }
    // End Session


    public static boolean registerVoiceListener(MessageHandler handler) {
        // Same preconditions as registerAsrListener.
        checkInitialized();
        checkBinder(handler);
        return voiceCallbacks.register(handler);
    }

    /**
     * Only the agent map is checked; destroy nulls it first, so this turns false as soon as
     * teardown begins.
     */
    private static boolean isInitialized() {
        return (callbacksByAgent != null);
    }

    public static boolean unregisterAsrListener(RecognitionCallback callback) {
        checkInitialized();
        checkBinder(callback);
        // unregister returns false if the callback was not registered.
        return asrCallbacks.unregister(callback);
    }

    public static boolean unregisterSessionListener(VoiceSessionService listener) {
        checkInitialized();
        checkBinder(listener);
        return sessionCallbacks.unregister(listener);
    }

    public static boolean unregisterVoiceListener(MessageHandler callback) {
        checkInitialized();
        checkBinder(callback);
        return voiceCallbacks.unregister(callback);
    }

    /**
     * Guards the register, unregister and destroy entry points; the broadcast methods return false
     * instead of throwing.
     */
    private static void checkInitialized() throws IllegalStateException {
        if(!isInitialized()) {
            throw new IllegalStateException("VB::SDK::CallbackManager- Class not initialized");
        }
    }

}
