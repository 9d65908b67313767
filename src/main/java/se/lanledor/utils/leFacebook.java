/*
 * The constructor makes sure an active session exists: it keeps the current one, otherwise
 * restores one from the saved state, otherwise creates a new one. The other methods use
 * Session.getActiveSession directly, so they rely on that. The activity must forward onStart,
 * onStop, onActivityResult and onSaveInstanceState to the matching methods. These attach the
 * status callback, complete a login, and keep the session across recreation.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook sign-in for the engine: Login and Logout are registered for it, and each change of the
 * session's state reaches it as FBSessionStateChanged.
 */
public class leFacebook {
	private Activity mActivity;

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// State changes that arrive before the engine interface exists are dropped.
			if (NIFCallWrapper.HasIf()) {
				NIFCallWrapper.GetIf().FBSessionStateChanged(session.isOpened());
			}
		}
	};

	public leFacebook(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, mStatusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}
			// Set only when no session was active, so a session already open stays in use.
			Session.setActiveSession(session);
		}
	}

	public void RegisterJavaMethods() {
		NIFCallWrapper.GetIf().RegisterJavaMethod("leFacebook", "Login", "()V", this, 1, 0);
		NIFCallWrapper.GetIf().RegisterJavaMethod("leFacebook", "Logout", "()V", this, 1, 0);
	}

	public void Login() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passing true allows the login UI to be shown when no usable token is cached.
				Session.openActiveSession(mActivity, true, mStatusCallback);
			}
		});
	}

	public void Logout() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closing also clears the cached token, so the next Login has to authorize again.
				Session.getActiveSession().closeAndClearTokenInformation();
			}
		});
	}

	public void OnStart() {
		Session.getActiveSession().addCallback(mStatusCallback);
	}

	public void OnStop() {
		Session.getActiveSession().removeCallback(mStatusCallback);
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	public void OnSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
