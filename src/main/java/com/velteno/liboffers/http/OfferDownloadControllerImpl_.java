/*
 * Subclass that wires the controller's collaborators from a Context and moves work between
 * threads. Data downloads, retries included, run on BackgroundExecutor. The success and failure
 * callbacks are posted to handler_, which belongs to the thread that built the instance, so offer
 * state changes only on that thread. Runtime exceptions inside each posted task are logged and do
 * not propagate.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.utils.UuidUtils_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferDownloadControllerImpl_
    extends OfferDownloadControllerImpl
{

    private Context context_;
    /**
     * new Handler() binds to the constructing thread's Looper, so getInstance_ must be called on a
     * thread that has one, normally the main thread.
     */
    private Handler handler_ = new Handler();

    private OfferDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards the call to each collaborator only when the context is an Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((OfferImageDataClientImpl_) offerImageDataClient).afterSetContentView_();
            ((Cache_) cache).afterSetContentView_();
            ((OfferDataControllerImpl_) offerDataController).afterSetContentView_();
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    /**
     * Every collaborator gets the same context, so cache, data controller, image client and uuid
     * source work on one context.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = ((Context) context_);
        offerImageDataClient = OfferImageDataClientImpl_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        offerDataController = OfferDataControllerImpl_.getInstance_(context_);
        uuidUtils = UuidUtils_.getInstance_(context_);
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDownloadControllerImpl_(context);
    }

    /**
     * Runs init_ again with the new context, which also replaces all four collaborators with
     * instances obtained for that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void offerDataDownloaded(final OfferData offerData, final boolean updateCache) {
        // This also applies to the cache hit in startDownload, so the listener hears of cached
        // data on a later turn of the handler's loop and never inside startDownload.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloaded(offerData, updateCache);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void offerDataDownloadFailed(final String errorMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloadFailed(errorMessage);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The download, including each retry from offerDataDownloadFailed, is handed to BackgroundExecutor.execute as a
     * Runnable. Runtime exceptions from it are logged rather than reaching the caller.
     */
    @Override
    public void doDownloadOfferData(final String baseUrl, final OfferSession.StoreType storeType) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.doDownloadOfferData(baseUrl, storeType);
                } catch (RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }
}
