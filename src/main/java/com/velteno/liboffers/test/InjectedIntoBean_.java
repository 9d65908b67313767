/*
 * Builds an InjectedIntoBean whose injectedBean field is filled with a fresh InjectedBean_ sharing
 * the same Context. Construction and rebind both run init_, and afterSetContentView_ passes on to
 * that nested bean when the Context is an Activity.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedIntoBean_
    extends InjectedIntoBean
{

    private Context context_;

    private InjectedIntoBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((InjectedBean_) injectedBean).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Runs again on each rebind, so the nested bean is replaced by a new instance rather than
        // rebound.
        injectedBean = InjectedBean_.getInstance_(context_);
    }

    public static InjectedIntoBean_ getInstance_(Context context) {
        return new InjectedIntoBean_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
