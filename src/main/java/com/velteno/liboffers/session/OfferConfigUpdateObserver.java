/*
 * Single callback that is handed a newly updated offer config.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

public interface OfferConfigUpdateObserver {
    public void offerConfigUpdated(OfferConfig newOfferConfig);
}
