/*
 * Stand-in for the StartApp SDK's display listener.
 */
package com.zalvebex.sa.android.publish;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
