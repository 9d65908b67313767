/*
 * Stand-in for the StartApp SDK's load listener.
 */
package com.zalvebex.sa.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
