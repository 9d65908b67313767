/*
 * Generated subclass that takes its context from the given Context and keeps it for posting
 * results to the main looper. Each instance from getInstance_ is new, and rebind swaps its
 * context. Downloads run on BackgroundExecutor, so the blocking network read and its retry stay
 * off the caller's thread, and runtime exceptions escaping them are logged.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Binds the context from a Context and hands each image download to BackgroundExecutor.execute as a Runnable.
 */
public final class OfferImageDataClientImpl_
    extends OfferImageDataClientImpl
{

    private Context context_;

    private OfferImageDataClientImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity));
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // This context supplies the main looper that downloadImageDataForOffer posts results to.
        context = ((Context) context_);
    }

    public static OfferImageDataClientImpl_ getInstance_(Context context) {
        return new OfferImageDataClientImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClient.OfferImageDataClientResultHandler handler) {
        // Calling this returns at once; the handler is told later, through the parent's post to
        // the main looper.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, handler);
                } catch (RuntimeException e) {
                    Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }
}
