/*
 * Stand-in for the InMobi SDK's error codes.
 */
package com.zalvebex.im.monetization;

public enum IMErrorCode {
    NO_FILL,
    INTERNAL_ERROR
}
