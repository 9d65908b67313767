/*
 * A singleton session: getInstance_ builds one instance on the application context. Its
 * constructor fetches the download controller, cache, analytics controller and activation handler
 * instances into the inherited fields, so they are set before init runs. Both dialog methods are
 * overridden to run the parent's work inside a runnable, where runtime exceptions are logged
 * instead of thrown to the caller.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;

import java.util.HashMap;

import unnamed.ThreadHelper;

public final class OfferPrivateSession_
   extends OfferPrivateSession
{

    private android.content.Context context_;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance, so
     * posted dialog work runs there.
     */
    private Handler handler_ = new Handler();

    private OfferPrivateSession_(android.content.Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The collaborators are forwarded only when the context is an Activity. getInstance_
        // always passes the application context, so instances built there skip this branch.
        if (context_ instanceof Activity) {
            ((OfferDownloadControllerImpl_) offerDownloadController).afterSetContentView_();
            ((Cache_) cache).afterSetContentView_();
            ((AnalyticsPostController_) analyticsPostController).afterSetContentView_();
            ((OfferActivationHandlerImpl_) offerActivationHandler).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id) ;
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        offerDownloadController = OfferDownloadControllerImpl_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        analyticsPostController = AnalyticsPostController_.getInstance_(context_);
        offerActivationHandler = OfferActivationHandlerImpl_.getInstance_(context_);
    }

    public static OfferPrivateSession_ getInstance_(android.content.Context context) {
        if ( instance_ == null ) {
            // Only the first call creates the instance; later calls return it and ignore their
            // context argument.
            instance_ = new OfferPrivateSession_(context.getApplicationContext());
        }
        return instance_;
    }

    private static OfferPrivateSession_ instance_;

    public void rebind(android.content.Context context) {
    }

    @Override
    public void doDisplayActivationDialog(final Activity activity, final OfferActivationHandler.DialogType type, final Offer offer, final HashMap<String, Object> userInfo) {
        // A runtime exception from the parent's checks, such as no saved activity, is caught
        // inside the posted runnable and logged, so the caller never sees it.
        handler_.post(new Runnable(){
            @Override
            public void run() {
                try {
                    OfferPrivateSession_.super.doDisplayActivationDialog(activity, type, offer, userInfo);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType type, final Offer offer, final HashMap<String, Object> userInfo) {
        // Runs through ThreadHelper.runOnUiThread. The parent then calls
        // doDisplayActivationDialog, which this class posts again through handler_.
        ThreadHelper.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    OfferPrivateSession_.super.displayActivationDialog(type, offer, userInfo);
                } catch (RuntimeException e) {
                    Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
