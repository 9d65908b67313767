/*
 * Stand-in for the YuMe SDK's app callbacks.
 */
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
    void YuMeApp_EventListener(YuMeAdBlockType eAdBlockType, YuMeAdEvent eAdEvent, String sExtra);

    Context YuMeApp_GetApplicationContext();

    Context YuMeApp_GetActivityContext();

    YuMeParentViewInfo YuMeApp_GetParentViewInfo();
}
