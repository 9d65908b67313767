/*
 * Subclass of InjectedBean that keeps a Context. getInstance_ returns a new object on every call,
 * and rebind swaps the Context later.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedBean_
    extends InjectedBean
{

    private Context context_;

    private InjectedBean_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * The stored Context must be an Activity, or the cast throws ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public static InjectedBean_ getInstance_(Context context) {
        return new InjectedBean_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
