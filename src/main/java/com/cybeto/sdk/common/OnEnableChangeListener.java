package com.cybeto.sdk.common;

/**
 * Told when the SDK is enabled or disabled.
 */
public interface OnEnableChangeListener {

    /**
     * enabled is the state the SDK has just been switched to.
     */
    void onEnableChange(boolean enabled);
}
