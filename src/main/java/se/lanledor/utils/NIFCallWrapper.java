package se.lanledor.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

/**
 * Use this class to create instances of leNativeIf implementing objects which 
 * can be called from any thread.
 * It wraps the implementing object in a proxy adding the dispatching to the 
 * correct thread.
 * This means that all function definitions in leNativeIf won't have to 
 * implement or think about threading.
 *
 */
public class NIFCallWrapper {
	private static leNativeIf mProxy = null;
	
	public static void Init(leNativeIf nif, GLSurfaceView glView, Activity activity) {
		if (nif == null || glView == null || activity == null)
			throw new IllegalArgumentException("Parameter is not allowed to be null.");
       
		// Only the first Init takes effect. Later calls keep the existing proxy and ignore their
		// arguments until Dispose clears it.
		if (mProxy != null)
			return;
		
        mProxy = (leNativeIf)Proxy.newProxyInstance(leNativeIf.class.getClassLoader(),
                new Class<?>[] { leNativeIf.class },
                new RunOnThreadInvokationHandler(nif, glView, activity));
        
        if (mProxy == null)
        	throw new NullPointerException("Initialization of proxy failed.");
	}

	public static void Dispose() {
		mProxy = null;
	}
	
	public static boolean HasIf() {
		return (mProxy != null);
	}
	
	/**
	 * Throws until Init has run. Callers can check HasIf first to avoid the exception.
	 */
	public static leNativeIf GetIf() {
		if (mProxy == null)
			throw new NullPointerException("Not initialized");
		
		return mProxy;
	}
}
