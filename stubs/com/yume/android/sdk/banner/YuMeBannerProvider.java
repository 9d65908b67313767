/*
 * Stand-in for the YuMe SDK's banner ad servers.
 */
package com.yume.android.sdk.banner;

public enum YuMeBannerProvider {
    DFP
}
