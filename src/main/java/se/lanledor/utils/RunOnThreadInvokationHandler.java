package se.lanledor.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.NativeRenderThreadCall;
import unnamed.UiThreadCall;

/**
 * The invocation handler class which wraps the leNativeIf interface proxy 
 * implementation to add threading dispatching.
 */
public class RunOnThreadInvokationHandler implements InvocationHandler {
	private GLSurfaceView mGLView;
	private Activity mActivity;
	
	public Object mDelegateRef;
	
	RunOnThreadInvokationHandler(Object delegateRef, GLSurfaceView glView, Activity activity) {
		mDelegateRef = delegateRef;
		mGLView = glView;
		mActivity = activity;
	}
		
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) 
			throws IllegalAccessException, InvocationTargetException {
		// Unannotated methods run synchronously on the caller's thread, the same as
		// CURRENT_THREAD. Render and UI calls are only queued, so they return before the delegate
		// runs.
		if(method.isAnnotationPresent(RunOnThread.class)) {
			RunOnThread annotation = method.getAnnotation(RunOnThread.class);

			if (annotation.threadID() == ThreadIdentifier.NATIVE_RENDER_THREAD) {
				// The call runs later on the GLSurfaceView's render thread, and the caller does
				// not wait for it.
				mGLView.queueEvent(new NativeRenderThreadCall(this, method, args));
			} else if (annotation.threadID() == ThreadIdentifier.UI_THREAD) {
				mActivity.runOnUiThread(new UiThreadCall(this, method, args));
			} else if (annotation.threadID() == ThreadIdentifier.CURRENT_THREAD) {
				return method.invoke(mDelegateRef, args);
			}
		} else {
			return method.invoke(mDelegateRef, args);
		}
		return null;
	}
}
