/*
 * Captures an activity and a view so that run() can later call removeView with that view on the
 * activity's H.
 */
package com.zalvebex.ac;

import android.view.View;

class AdColonyOverlay$1 implements Runnable {
    final ACOActivity hostActivity;
    final View hostView;

    AdColonyOverlay$1(ACOActivity activity, View view) {
        hostActivity = activity;
        hostView = view;
    }

    @Override
    public void run() {
        hostActivity.H.removeView(hostView);
    }
}
