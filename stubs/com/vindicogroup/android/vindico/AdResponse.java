/*
 * Stand-in for the Vindico SDK's ad response.
 */
package com.vindicogroup.android.vindico;

public class AdResponse {
    private final Ad ad;

    AdResponse(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
