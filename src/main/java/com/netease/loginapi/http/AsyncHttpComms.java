/*
 * Runs each queued call on one shared background thread: the optional pretask first, then the
 * task. It posts the outcome to the main looper, where the AsyncCommsCallback receives the task's
 * API code as id and the builder's tag.
 */
package com.netease.loginapi.http;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs API calls one at a time off the main thread and answers on the main thread.
 */
public class AsyncHttpComms {
    public interface AsyncCommsCallback {
        void onSuccess(Object result, URSHttp.AsyncCommsBuilder commsBuilder, int id, Object tag);

        void onError(URSException error, URSHttp.AsyncCommsBuilder commsBuilder, int id, Object tag);
    }

    /**
     * There is only one thread, so calls run strictly in submission order, and an init pretask
     * finishes before any later call starts.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(final URSHttp.AsyncCommsBuilder builder, final AsyncCommsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The id is the main task's API code even when the pretask fails, for example
                // 262146 for VERTIFY_SMS_CODE.
                final int id = builder.task.getAPI().code;
                final Object tag = builder.getURSAPIBuilder().getTag();
                try {
                    // A pretask failure skips the task. Only URSException, PretaskException
                    // included, is caught and reported to onError.
                    if (builder.pretask != null) {
                        builder.pretask.execute();
                    }
                    final Object result = builder.task.execute();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, builder, id, tag);
                        }
                    });
                } catch (final URSException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, builder, id, tag);
                        }
                    });
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // Each post makes a new Handler bound to the main looper, so callbacks run on the UI
        // thread whichever thread posts.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
