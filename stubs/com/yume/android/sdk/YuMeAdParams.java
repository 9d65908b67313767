/*
 * Stand-in for the YuMe SDK's ad parameters.
 */
package com.yume.android.sdk;

public class YuMeAdParams {
    public String adServerUrl;
    public String domainId;
    public float storageSize;
    public int adTimeout;
    public int videoTimeout;
    public YuMeStorageMode eStorageMode;
    public boolean bSupportSurvey;
}
