/*
 * Transaction identifier wrapping a string; equality and ordering are both based on that string.
 */
package com.talvano.android.sdk.internal.transaction;

import com.talvano.android.sdk.pub.TransactionId;

import java.util.UUID;

public class TransactionIdImpl implements TransactionId, Comparable {

    private String value;

    public TransactionIdImpl() {
        // Produces "SDK::" followed by a 36-character UUID, 41 characters in all.
        value = "SDK::" + UUID.randomUUID().toString();
    }

    public TransactionIdImpl(String value) {
        this.value = value;
    }

    /**
     * Compares the other value against this one, which is the reverse of string order; for
     * example, "a" compared with "b" gives a positive number.
     */
    public int compareValue(TransactionIdImpl another) {
        return another.value.compareTo(value);
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any argument that is not a TransactionIdImpl.
        TransactionIdImpl id = (TransactionIdImpl) another;
        return compareValue(id);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        // Only another TransactionIdImpl with an equal string counts as equal.
        if(other != null && other instanceof TransactionIdImpl) {
            TransactionIdImpl otherId = (TransactionIdImpl) other;
            result = value.equals(otherId.value);
        }

        return result;
    }

    @Override
    public String toString() {
        return value;
    }

}
