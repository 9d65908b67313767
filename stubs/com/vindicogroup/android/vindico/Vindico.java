/*
 * Stand-in for the Vindico (Specific Media) SDK's ad request: answers on the main thread with an ad
 * for a location id, with onAdUnavailable for an empty one.
 */
package com.vindicogroup.android.vindico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vindico.common.AdType;

public class Vindico {
    public interface IAdListener {
        void onAdUnavailable();

        void onError(Exception e);

        void onAdAvailable(AdFacade adFacade);
    }

    public void getAd(Context context, final String locationId, final AdType type, final IAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (locationId == null || locationId.length() == 0) {
                    listener.onAdUnavailable();
                } else {
                    String payload = "<html><body><div class=\"" + type + "\">" + locationId + "</div></body></html>";
                    listener.onAdAvailable(new AdFacade(new AdResponse(new Ad(payload))));
                }
            }
        });
    }
}
