/*
 * Declares a unit of work that callers run through execute().
 */
package com.talvano.android.sdk.internal.audio.capture;

interface Task {
    void execute();
}
