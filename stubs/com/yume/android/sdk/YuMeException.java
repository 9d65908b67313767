/*
 * Stand-in for the YuMe SDK's exception, thrown when a call doesn't fit the SDK's state.
 */
package com.yume.android.sdk;

public class YuMeException extends RuntimeException {
    public YuMeException(String message) {
        super(message);
    }
}
