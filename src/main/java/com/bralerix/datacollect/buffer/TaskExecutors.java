package com.bralerix.datacollect.buffer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The event agent's file thread: saving, flushing and uploading run on it one after another, in
 * the order submitted.
 */
public class TaskExecutors {
    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    public static <T> Future<T> submitFileTask(Callable<T> task) {
        return fileExecutor.submit(task);
    }
}
