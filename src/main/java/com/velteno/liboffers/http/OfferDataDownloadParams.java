package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;

/**
 * The values an offer data request sends.
 */
public class OfferDataDownloadParams {
    public String baseUrl;
    public String uname;
    public String userId;
    public String bundleId;
    public String countryCode;
    public String screenSize;
    public String sdk;
    public String storeType;

    /** The store type travels as its lower-case name: googleplay, amazon or samsung. */
    public void setStoreType(OfferSession.StoreType storeType) {
        if (storeType == null) {
            this.storeType = null;
        } else {
            switch (storeType) {
                case STORE_TYPE_GOOGLE_PLAY:
                    this.storeType = "googleplay";
                    break;
                case STORE_TYPE_AMAZON:
                    this.storeType = "amazon";
                    break;
                case STORE_TYPE_SAMSUNG:
                    this.storeType = "samsung";
                    break;
            }
        }
    }
}
