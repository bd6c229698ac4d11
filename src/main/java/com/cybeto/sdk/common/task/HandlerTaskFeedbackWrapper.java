package com.cybeto.sdk.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands each call on to the wrapped feedback on the thread that built this wrapper (the main
 * thread when that one has no Looper), so tasks may report from any thread.
 *
 * @param <T> the type of the task's result.
 */
public class HandlerTaskFeedbackWrapper<T> implements TaskFeedback<T> {

    private final TaskFeedback<T> feedback;

    private final Handler handler;

    public HandlerTaskFeedbackWrapper(TaskFeedback<T> feedback) {
        this.feedback = feedback;
        // The Looper is taken when the wrapper is built, so build it on the thread that should
        // receive the calls.
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        // Calls are queued, not run here. They reach the feedback later, in the order they were
        // made.
        handler.post(() -> feedback.onStart());
    }

    @Override
    public void onFinish(T result) {
        // The result is held by the posted call until it runs.
        handler.post(() -> feedback.onFinish(result));
    }

    @Override
    public void onCancel() {
        handler.post(() -> feedback.onCancel());
    }

    @Override
    public void onError(Exception e) {
        handler.post(() -> feedback.onError(e));
    }
}
