/*
 * Builds each session as a new OfferSessionImpl; the private constructor keeps this holder from
 * being instantiated.
 */
package com.velteno.liboffers;

import android.content.Context;

public final class OfferSessionFactory {
    private OfferSessionFactory() {}

    public static final OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) {
        return new OfferSessionImpl(listener, theme, storeType, context);
    }
}
