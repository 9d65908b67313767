/*
 * Stand-in for the StartApp SDK's ad base class: an ad is ready once loaded and until shown.
 */
package com.zalvebex.sa.android.publish;

public class Ad {
    boolean ready = false;

    public boolean isReady() {
        return ready;
    }
}
