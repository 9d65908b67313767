/*
 * Stand-in for the YuMe SDK's description of the view the ad plays in.
 */
package com.yume.android.sdk;

public class YuMeParentViewInfo {
    public int width;
    public int height;
    public int left;
    public int top;
    public int statusBarAndTitleBarHeight;
}
