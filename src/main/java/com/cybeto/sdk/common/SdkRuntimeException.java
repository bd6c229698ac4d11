/*
 * Unchecked exception type with no constructors or fields of its own.
 */
package com.cybeto.sdk.common;

public class SdkRuntimeException extends RuntimeException {

}
