/*
 * An Android-context-bound subclass of the proxy; getInstance_ creates a new instance on each
 * call. It stores the context but wires no fields, so init_ and afterSetContentView_ have no
 * further effect.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AnalyticsPosterProxy_
        extends AnalyticsPosterProxy {

    private Context context_;
    
    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {}
    }

    /**
     * Requires the stored context to be an Activity; otherwise the cast throws ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity= ((Activity)context_);
        }
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
