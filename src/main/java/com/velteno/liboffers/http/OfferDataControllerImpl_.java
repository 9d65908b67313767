/*
 * Pairs an OfferDataControllerImpl with an Android Context, created through getInstance_ and
 * replaced by rebind. The stored Context is not passed to the parent, whose initWithConfig takes
 * its own Activity.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferDataControllerImpl_
    extends OfferDataControllerImpl {

    private Context context_;

    private OfferDataControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferDataControllerImpl_ getInstance_(Context context) {
        return new OfferDataControllerImpl_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Requires context_ to be an Activity; any other Context makes this cast throw
     * ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }
}
