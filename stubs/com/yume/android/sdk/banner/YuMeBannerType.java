/*
 * Stand-in for the YuMe SDK's banner kinds.
 */
package com.yume.android.sdk.banner;

public enum YuMeBannerType {
    INLINE
}
