/*
 * Holds one process-wide UuidUtils_ that getInstance_ creates lazily with the application Context,
 * so its cached uuid and idfa persist across callers.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class UuidUtils_
    extends UuidUtils
{

    private static UuidUtils_ INSTANCE_;
    private Context context_;

    private UuidUtils_(Context context) {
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

    public static UuidUtils_ getInstance_(Context context) {
        if (INSTANCE_ == null) {
            // Stores the application Context rather than the caller's; every later call returns
            // this instance and ignores its argument.
            INSTANCE_ = new UuidUtils_(context.getApplicationContext());
        }
        return INSTANCE_;
    }

    /**
     * Empty, so the singleton stays bound to the first application Context.
     */
    public void rebind(Context context) {
    }

}
