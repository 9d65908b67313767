/*
 * Stand-in for the Vindico SDK's ad: its HTML payload.
 */
package com.vindicogroup.android.vindico;

public class Ad {
    private final String payload;

    Ad(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
