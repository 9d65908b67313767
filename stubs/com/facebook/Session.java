/*
 * Stand-in for the Facebook SDK's sign-in session (com.facebook.Session): the sign-in service is a
 * plain stand-in that opens a session when asked, with no login screen and no network; the state
 * survives in the saved instance state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String STATE_KEY = "com.facebook.Session.state";
    private static Session activeSession = null;

    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The session saved with saveSession in this bundle, or null when it holds none. */
    public static Session restoreSession(Context context, StatusCallback callback, Bundle bundle) {
        String saved = bundle.getString(STATE_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved);
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(STATE_KEY, session.state.name());
        }
    }

    /** Signs in: the stand-in service opens the session at once and makes it the active one. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = getActiveSession();
        if (session == null || session.state == SessionState.CLOSED) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.addCallback(callback);
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The stand-in shows no login screen, so no result is ever its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(SessionState newState) {
        state = newState;
        Log.d("Facebook", "session " + newState);
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
