/*
 * Declares the SDK's public contract: setters for context, API key, platform and test vendor id,
 * then start with boolean task feedback, pause, resume, stop, an enabled query and an
 * enable-change listener. LIB_VERSION is the value that BaseApiClient sends as the lv parameter.
 */
package com.cybeto.sdk.common;

import android.content.Context;

import com.cybeto.sdk.common.task.TaskFeedback;

/**
 * The Bee7 interface.
 *
 */
public interface Bee7 extends NonObfuscatable {

    public static final String LIB_VERSION = "2.11.6";

    public void setContext(Context context);

    public void setApiKey(String apiKey);

    public void setAmazonPlatform();

    public void setTestVendorId(String testVendorId);

    public void start(TaskFeedback<Boolean> taskFeedback) throws IllegalArgumentException;

    public void pause();

    public void resume();

    public void stop();

    public boolean isEnabled();

    public void setOnEnableChangeListener(OnEnableChangeListener listener);

}
