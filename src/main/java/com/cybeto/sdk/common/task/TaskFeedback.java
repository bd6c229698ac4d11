package com.cybeto.sdk.common.task;

/**
 * Progress of an SDK task: onStart, then one of onFinish, onCancel or onError.
 *
 * @param <T> the type of the task's result.
 */
public interface TaskFeedback<T> {

    /**
     * Always called first, before exactly one of the three ending callbacks.
     */
    void onStart();

    void onFinish(T result);

    void onCancel();

    void onError(Exception e);
}
