/*
 * Declares the public offers session API: the store, corner and frame-interval options, calls that
 * show and hide the offer UI over an activity, and hooks that the host app forwards from its
 * activity lifecycle. Sessions are obtained from OfferSessionFactory, which returns an
 * OfferSessionImpl.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public interface OfferSession {
	/*
	 * =========================================================================================
	 * Constants
	 * =========================================================================================
	 */

    public static enum StoreType {
        STORE_TYPE_GOOGLE_PLAY,
        STORE_TYPE_AMAZON,
        STORE_TYPE_SAMSUNG
    }

    public static enum OffersUpdateMethod {
        LINKED_TO_DRAW,
        TIMER
    }

    public static enum OffersFrameInterval {
        OFFERS_FRAME_INTERVAL_VERY_LOW,
        OFFERS_FRAME_INTERVAL_LOW,
        OFFERS_FRAME_INTERVAL_MEDIUM,
        OFFERS_FRAME_INTERVAL_HIGH,
        OFFERS_FRAME_INTERVAL_VERY_HIGH;

        /**
         * Derived from declaration order, so VERY_LOW yields 1 and VERY_HIGH yields 5; reordering
         * or inserting constants changes every later value.
         */
        public int getValue() {
            return this.ordinal() + 1;
        }
    }

    /**
     * BadgeNodeOpenGLImpl reads a corner from its initialisation data to pick its screen position,
     * defaulting to bottom right when none is given.
     */
    public static enum OffersCorner {
        OFFERS_CORNER_BOTTOM_RIGHT,
        OFFERS_CORNER_BOTTOM_LEFT,
        OFFERS_CORNER_TOP_LEFT,
        OFFERS_CORNER_TOP_RIGHT
    }

	/* =========================================================================================
	 * Offer UI control methods
	 * =========================================================================================
	 */

    public void activateUIOverActivity(final Activity activity, final OffersCorner corner, final OffersFrameInterval frameInterval);

    public void deactivateUI();

	/* =========================================================================================
	 * Lifecycle methods
	 * =========================================================================================
	 */

    public void onSaveInstanceState(Activity activity, Bundle outState);

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    public void onConfigurationChanged(Activity activity, Configuration newConfig);

    public void onResume();

    public void onPause();

    /**
     * In OfferSessionImpl this clears the held context and session, after which activating or
     * deactivating the UI throws IllegalStateException.
     */
    public void closeSession();
}
