/*
 * Supplies ResourceUtils with its Context: init_ copies the stored Context into the inherited
 * context field that raw-resource reads use, both at construction and on each rebind.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ResourceUtils_
    extends ResourceUtils
{

    private Context context_;

    private ResourceUtils_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = ((Context) context_);
    }

    public static ResourceUtils_ getInstance_(Context context) {
        return new ResourceUtils_(context);
    }

    /**
     * Updating context_ alone would leave the inherited field stale; rerunning init_ keeps both in
     * step.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
