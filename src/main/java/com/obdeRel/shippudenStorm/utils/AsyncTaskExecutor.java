package com.obdeRel.shippudenStorm.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on AsyncTask's thread pool, so that they do not wait for each other.
 */
public class AsyncTaskExecutor {
    /**
     * execute() would queue behind other tasks on AsyncTask's serial executor.
     */
    @SafeVarargs
    public static <P> void executeConcurrently(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
