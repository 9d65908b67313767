/*
 * Binds a Context to OfferActivationHandlerImpl: construction and rebind both store it, and init_
 * copies it into the inherited context field that the parent uses to launch intents.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context context_;

    private OfferActivationHandlerImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }

    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ;
        }
    }

    /**
     * Looks up a view in the bound activity.
     * @param id
     * @return View corresponding to the id
     */
    public View findViewById(int id) {
        // Works only when the bound context is an Activity; otherwise the cast throws
        // ClassCastException.
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = ((Activity) context_);
            ;
        }
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
