package com.cybeto.sdk.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.cybeto.sdk.common.task.TaskFeedback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the calls a task makes on its feedback, and the thread of each.
 */
class RecordingFeedback<T> implements TaskFeedback<T> {

    final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    volatile T result;

    volatile Exception error;

    volatile Thread thread;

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
        thread = Thread.currentThread();
        calls.add(call);
    }

    /**
     * Runs the main looper until the task reports its end.
     *
     * @return the calls made, e.g. "start finish".
     */
    String awaitEnd() throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String call = calls.poll(10, TimeUnit.MILLISECONDS);
            if (call != null) {
                seen.append(seen.length() == 0 ? "" : " ").append(call);
                if (!call.equals("start")) {
                    return seen.toString();
                }
            }
        }
        return seen.append(" (timed out)").toString();
    }

    /**
     * Waits until the manager's thread has run every task posted to it so far.
     */
    static void drain(ConfigManager<?> manager) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(manager.handler.getLooper()).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
