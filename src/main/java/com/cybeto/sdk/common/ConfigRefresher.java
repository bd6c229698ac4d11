package com.cybeto.sdk.common;

import com.cybeto.sdk.common.task.TaskFeedback;

/**
 * Forces a configuration refresh from the debug tools dialog; handed in by the dialog's creator.
 */
public interface ConfigRefresher {

    /**
     * Raw TaskFeedback, so the result handed to it is not type-checked. Callers may pass null.
     */
    void forceRefresheConfiguration(TaskFeedback feedback);
}
