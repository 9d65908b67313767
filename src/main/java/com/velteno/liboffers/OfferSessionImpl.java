/*
 * Implements the public session API as a thin layer over an OfferPrivateSession, which is found by
 * reflection and built lazily on first use from the stored Context. Each public method logs the
 * call, then forwards to getSession(), and the main forwarded call is wrapped so any Throwable is
 * logged and swallowed rather than reaching the host app. Argument checks throw
 * IllegalArgumentException before anything is forwarded. closeSession() clears both the context
 * and the cached session, so the object cannot build a session again afterwards.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferSessionImpl implements OfferSession {
	/**
	 * Needed only until the private session is built; getSession() refuses to build one once this
	 * is null.
	 */
	private Context context = null;
    /**
     * Cached private session; null before first use and after closeSession().
     */
    private OfferPrivateSession privateSession = null;

    OfferSessionImpl(OfferSessionListener listener, String themeId, StoreType storeType, Context context) {
        OffersLog.publicAPI("Offers", "initialiseSession [listener " + listener + "][theme " + themeId + "][app " + DeviceUtils.getApplicationName(context) + "][store " + storeType.toString() + "]");

        this.context = context;

        if (listener == null) {
            throw new IllegalArgumentException("Offers Error: invalid listener specified");
        }
        if (themeId == null) {
            throw new IllegalArgumentException("Offers Error: invalid theme specified");
        }
        if (themeId.isEmpty())
        {
            throw new IllegalArgumentException("Offers Error: empty theme specified");
        }

        // Initialisation failures are logged and not rethrown, so the constructor still returns;
        // annotationsClosedown() is then called on the same cached private session.
        try {
            getSession().init(listener, themeId, storeType);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
            getSession().annotationsClosedown();
        }
    }

    public void closeSession() {
        OffersLog.publicAPI("Offers", "closeSession");

        try {
            // An error from the private close is logged and swallowed; the finally block below
            // still tears the wrapper down.
            getSession().closeSession();
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        } finally {
            // This runs even when closeSession fails, but builds no session. Clearing both fields
            // makes later getSession() calls throw rather than build a fresh private session.
            if (privateSession != null) privateSession.annotationsClosedown();
            context = null;
            privateSession = null;
        }
    }

    public void activateUIOverActivity(final Activity activity, final OffersCorner corner, final OffersFrameInterval frameInterval) {
        OffersLog.publicAPI("Offers", "activateUIOverActviity [" + activity + "][" + corner + "][" + frameInterval +"]");

        // Thrown outside any try block, so the caller sees it directly.
        if (activity == null) {
            throw new IllegalArgumentException("Offers Error: invalid activity specified");
        }

        // This check runs outside the try, so after closeSession() the IllegalStateException from
        // getSession() reaches the caller; a second activation while the UI is up is only logged.
        if (getSession().isUIActive()) {
            OffersLog.publicAPI("Offers", "Offer UI already active");
            return;
        }

        try {
            getSession().activateUIOverActivity(activity, corner, frameInterval);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void deactivateUI() {
        OffersLog.publicAPI("Offers", "deactivateUI");

        // Mirrors activation: deactivating an inactive UI only logs, and this check is likewise
        // outside the try.
        if (!getSession().isUIActive()) {
            OffersLog.publicAPI("Offers", "Offer UI is not active");
            return;
        }

        try {
            getSession().deactivateUI(false);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        OffersLog.publicAPI("Offers", "onSaveInstanceState");

        // The lifecycle forwards catch Throwable around getSession() too, so calls after
        // closeSession() only log the IllegalStateException instead of throwing.
        try {
            getSession().onSaveInstanceState(activity, outState);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        OffersLog.publicAPI("Offers", "onRestoreInstanceState");
        try {
            getSession().onRestoreInstanceState(activity, savedInstanceState);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        OffersLog.publicAPI("Offers", "onConfigurationChanged");

        try {
            getSession().onConfigurationChanged(activity, newConfig);
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void onResume() {
        OffersLog.publicAPI("Offers", "onResume");

        try {
            getSession().onResume();
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    public void onPause() {
        OffersLog.publicAPI("Offers", "onPause");

        try {
            getSession().onPause();
        } catch (Throwable error) {
            OffersLog.e("Offers", "Error: " + error.getLocalizedMessage());
            error.printStackTrace();
        }
    }

    /**
     * Returns the cached session or builds it once by reflection, failing with
     * IllegalStateException when no context is held, as after closeSession().
     */
    private OfferPrivateSession getSession() {
        if (privateSession != null) {
            return privateSession;
        }

        if (context == null) {
            throw new IllegalStateException("Offers Error: No static context set yet");
        }

        // The private session implementation is looked up by name at runtime
        try {
            // The class and static factory are named by fixed strings, so renaming either breaks
            // only at runtime, not at compile time.
            Class<?> sessionClass = Class.forName("com.velteno.liboffers.session.OfferPrivateSession_");
            Method getInstanceMethod = sessionClass.getMethod("getInstance_", Context.class);
            // A null receiver requires getInstance_ to be static; caching the result means
            // reflection runs only on the first successful call.
            privateSession = (OfferPrivateSession) getInstanceMethod.invoke(null, context);
            return privateSession;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Offers Error: Unable to get the private session class", e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Offers Error: Unable to get the getInstance() method", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Offers Error: Unable to call method", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Offers Error: Unable to call method", e);
        }
    }
}
