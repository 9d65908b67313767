/*
 * Wraps PackageUtils with a stored Context. getInstance_ makes a new object on each call, and
 * rebind replaces the Context and reruns init_, which sets up nothing else.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class PackageUtils_
    extends PackageUtils
{

    private Context context_;

    private PackageUtils_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Throws ClassCastException unless the current Context is an Activity.
     */
    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public static PackageUtils_ getInstance_(Context context) {
        return new PackageUtils_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
