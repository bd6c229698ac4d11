package com.cybeto.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybeto.sdk.common.task.TaskFeedback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the calls a task makes on its feedback, its result or error, and the thread it ended on.
 */
public class RecordingFeedback<T> implements TaskFeedback<T> {

    /**
     * A blocking queue, so calls made on any thread reach the thread waiting in awaitEnd.
     */
    public final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    /**
     * The result, error and thread fields are written on the reporting thread and read on the test
     * thread, hence volatile.
     */
    public volatile T result;

    public volatile Exception error;

    public volatile Thread thread;

    @Override
    public void onStart() {
        calls.add("start");
    }

    @Override
    public void onFinish(T result) {
        this.result = result;
        end("finish");
    }

    @Override
    public void onCancel() {
        end("cancel");
    }

    @Override
    public void onError(Exception e) {
        this.error = e;
        end("error");
    }

    private void end(String call) {
        // Set before the call is queued, so whoever takes the end call from the queue sees the
        // thread.
        thread = Thread.currentThread();
        calls.add(call);
    }

    /**
     * Runs the main looper until the task reports its end.
     *
     * @return the calls made, e.g. "start finish".
     */
    public String awaitEnd() throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        // Gives up after 10 seconds and marks the result as timed out.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Feedback posted to the main looper is delivered only while that looper is run here.
            shadowOf(Looper.getMainLooper()).idle();
            String call = calls.poll(10, TimeUnit.MILLISECONDS);
            if (call != null) {
                seen.append(seen.length() == 0 ? "" : " ").append(call);
                // Any call but "start" ends the task. A "start" alone keeps the wait going.
                if (!call.equals("start")) {
                    return seen.toString();
                }
            }
        }
        return seen.append(" (timed out)").toString();
    }
}
