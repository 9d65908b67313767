/*
 * Wires an AnalyticsPostController to an Android Context: each collaborator comes from its own
 * getInstance_ factory with the same context, then the Google Analytics check and afterInject run.
 * getInstance_ builds a new controller on every call, and rebind repeats the whole wiring with
 * another context.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.utils.UuidUtils_;

public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The casts assume init_ has wired each field with its underscore subclass.
        if (context_ instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
            ((GoogleAnalyticsPoster_) googleAnalyticsPoster).afterSetContentView_();
            ((ConversionControllerImpl_) converstionController).afterSetContentView_();
            ((ConversionAnalyticsPoster_) conversionAnalyticsPoster).afterSetContentView_();
            ((AnalyticsPosterProxy_) posterProxy).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    /**
     * Order matters: rootContext must be set before checkGoogleAnalyticsAvailability, which passes
     * it to GoogleAnalytics.getInstance. Every poster and the proxy must exist before afterInject
     * puts them into bigPosterList.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        rootContext = context_;
        uuidUtils = UuidUtils_.getInstance_(context_);
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context_);
        converstionController = ConversionControllerImpl_.getInstance_(context_);
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        checkGoogleAnalyticsAvailability();
        afterInject();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
