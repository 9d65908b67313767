/*
 * Stand-in for the YuMe SDK's ad slots.
 */
package com.yume.android.sdk;

public enum YuMeAdBlockType {
    PREROLL
}
