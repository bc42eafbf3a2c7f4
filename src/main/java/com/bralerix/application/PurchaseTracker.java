package com.bralerix.application;

import android.os.Bundle;

import com.bralerix.launch.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a completed purchase with its payload (sum, currency) and its store receipt.
 */
public class PurchaseTracker {

    public static void trackPurchase(String event, String payload, HashMap<String, String> receipt) {
        Bundle params = new Bundle();
        params.putString("payload", payload);
        if (receipt != null) {
            for (Map.Entry<String, String> entry : receipt.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        AnalyticsTracker.getInstance().logEvent(event, params);
    }
}
