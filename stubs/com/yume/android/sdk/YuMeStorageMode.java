/*
 * Stand-in for the YuMe SDK's storage modes: where ad assets are cached.
 */
package com.yume.android.sdk;

public enum YuMeStorageMode {
    EXTERNAL_STORAGE
}
