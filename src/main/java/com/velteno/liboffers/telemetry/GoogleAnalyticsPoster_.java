/*
 * A single shared GoogleAnalyticsPoster subclass that binds a UuidUtils_ instance and runs the
 * advertising-ID availability event on BackgroundExecutor. Every other method runs on the caller's
 * thread. The tracker still comes from a separate call to init, because init_ sets only uuidUtils.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.utils.UuidUtils_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context_;
    /**
     * Created on the first getInstance_ call; every later call returns this same object.
     */
    private static GoogleAnalyticsPoster_ instance_;

    private GoogleAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        // Precondition: context_ must be an Activity, or the cast throws ClassCastException.
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = ((Activity) context_);
        }
        // logAdvertisingIdAvailabilityEvent reads this to test whether an advertising id is
        // available.
        uuidUtils = UuidUtils_.getInstance_(context_);
    }

    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is kept, and context arguments from later calls are ignored.
            instance_ = new GoogleAnalyticsPoster_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // Returns at once; the inherited method runs on a worker, and any RuntimeException it
        // throws, such as from a tracker that was never set up, is logged and dropped.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GoogleAnalyticsPoster_.super.logAdvertisingIdAvailabilityEvent();
                } catch (RuntimeException e) {
                    Log.e("GoogleAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
