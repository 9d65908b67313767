/*
 * Stand-in for the YuMe SDK's banner sizes.
 */
package com.yume.android.sdk.banner;

public enum YuMeAdSize {
    SMART_BANNER
}
