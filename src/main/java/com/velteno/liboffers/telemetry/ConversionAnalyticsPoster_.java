/*
 * A single shared ConversionAnalyticsPoster subclass that binds its context and a UuidUtils_
 * instance at construction, then moves two logging calls onto BackgroundExecutor. getInstance_
 * creates the one instance from the application context on its first call and returns it on every
 * later call. The overridden methods return at once, and the inherited logic runs later on a
 * worker, where any RuntimeException is logged instead of reaching the caller.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.UuidUtils_;

import java.util.HashMap;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class ConversionAnalyticsPoster_
    extends ConversionAnalyticsPoster
{

    private Context context_;
    /**
     * Created on the first getInstance_ call; every later call returns this same object.
     */
    private static ConversionAnalyticsPoster_ instance_;

    private ConversionAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Only acts when the bound context is an Activity.
     */
    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    /**
     * Precondition: context_ must be an Activity, or the cast throws ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = ((Activity) context_);
        }
        // Fills inherited fields that the superclass logging methods read.
        context = context_;
        uuidUtils = UuidUtils_.getInstance_(context_);
    }

    /**
     * The first caller's context decides the binding, and later context arguments are ignored.
     */
    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ConversionAnalyticsPoster_(context.getApplicationContext());
        }
        return instance_;
    }

    /**
     * Does nothing, so the instance stays bound to its first context.
     */
    public void rebind(Context context) {

    }

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final int index) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    // The qualified super call reaches the inherited logic and avoids recursing
                    // into this override.
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, index);
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions are caught; Errors still end the worker task.
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void logSessionStartEventWithData(final HashMap<String, String> data) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    // Same pattern as the app-store event: the inherited logic runs off the
                    // caller's thread, and failures are only logged.
                    ConversionAnalyticsPoster_.super.logSessionStartEventWithData(data);
                } catch (RuntimeException e) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
