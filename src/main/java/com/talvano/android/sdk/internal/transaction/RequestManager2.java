package com.talvano.android.sdk.internal.transaction;

import android.util.Log;

import com.talvano.android.sdk.pub.TransactionId;

import java.util.ArrayList;

/**
 * Static tracker of in-flight transaction ids. The entry at index 0 is the active one. Lookups
 * rely on TransactionId.equals, so distinct objects with the same value match.
 */
public class RequestManager2 {

    private static ArrayList<TransactionId> requests = new ArrayList<TransactionId>();
    private static Object lock = new Object();

    // =========  MANAGER  =========

    public static void clearAll() {
        Log.d("VB::SDK::RequestManager","removeAll()");
        synchronized(lock) {
            requests.clear();
        }
    }
    // End MANAGER


    // =========  ACCESSOR  =========

    // Sets the transactionId to be the only active request
    //	Any other active requests are removed
    public static void setActiveRequest(TransactionId transactionId) {
        Log.d("VB::SDK::RequestManager","add (" + transactionId + ")");

        synchronized(lock) {
            requests.clear();
            requests.add(transactionId);
        }
    }

    // Returns the first active request
    //	or null, if there is none
    public static TransactionId getActiveRequest()
    {
        // Returns null when nothing is tracked.
        synchronized(lock) {
            return (requests.size() == 0 ? null : requests.get(0));
        }
    }

    // Adds transactionId to the list of active requests
    //	without removing the others
    public static void addRequest(TransactionId transactionId) {
        Log.d("VB::SDK::RequestManager","add Additional (" + transactionId + ")");

        synchronized(lock) {
            requests.add(transactionId);
        }
    }

    // Removes all active requests if transactionId is one of them
    public static void removeRequest(TransactionId transactionId) {
        Log.d("VB::SDK::RequestManager","remove (" + transactionId + ")");

        // A null id never clears anything, and an untracked id leaves the list unchanged.
        if(transactionId != null) {
            synchronized(lock) {
                if(requests.contains(transactionId)) {
                    requests.clear();
                }
            }
        }
    }

    // Indicates if transactionId is active, or, for null, if any request is active
    public static boolean isActive(TransactionId transactionId) {
        boolean isActive;

        if(transactionId != null) {
            synchronized(lock) {
                isActive = requests.contains(transactionId);
            }
        } else {
            // A null id asks whether any request is active at all.
            synchronized(lock) {
                isActive = (requests.size() > 0);
            }
        }

        Log.d("VB::SDK::RequestManager","isActive (" + transactionId + ") -- " + isActive);
        return isActive;
    }
    // End ACCESSOR
}
