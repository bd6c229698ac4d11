package com.cybeto.sdk.common;

import android.widget.Toast;

import com.cybeto.sdk.common.task.TaskFeedback;

/**
 * Feedback of the refresh forced from the debug tools dialog: tells the user on the dialog's
 * screen how it ended.
 */
class ForceConfigRefreshOverridingDialog implements TaskFeedback<Object> {

    final DebugBackendSelectionListener listener;

    ForceConfigRefreshOverridingDialog(DebugBackendSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish(Object result) {
        // Toast.makeText needs a thread with a Looper, so this feedback must be called on one,
        // such as the main thread.
        show("Configuration refreshed");
    }

    @Override
    public void onCancel() {
        show("Configuration refresh cancelled");
    }

    @Override
    public void onError(Exception e) {
        // getMessage may be null, which then shows as "null".
        show("Configuration refresh failed: " + e.getMessage());
    }

    private void show(String text) {
        Toast.makeText(listener.dialog.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
