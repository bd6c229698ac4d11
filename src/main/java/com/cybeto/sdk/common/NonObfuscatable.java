package com.cybeto.sdk.common;

/**
 * Marks the SDK's public interface, whose names must survive obfuscation.
 */
public interface NonObfuscatable {
}
