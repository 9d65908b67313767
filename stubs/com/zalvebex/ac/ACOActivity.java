/*
 * Stand-in for the AdColony SDK's overlay activity: its layout H holds the overlay views.
 */
package com.zalvebex.ac;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ACOActivity extends Activity {
    public FrameLayout H;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H = new FrameLayout(this);
        setContentView(H);
    }
}
