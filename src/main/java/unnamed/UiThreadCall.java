package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import se.lanledor.utils.RunOnThreadInvokationHandler;

/**
 * Posted to the UI thread by RunOnThreadInvokationHandler: runs the method on the handler's
 * delegate there.
 */
public class UiThreadCall implements Runnable {
	private final RunOnThreadInvokationHandler handler;
	private final Method method;
	private final Object[] args;

	public UiThreadCall(RunOnThreadInvokationHandler handler, Method method, Object[] args) {
		this.handler = handler;
		this.method = method;
		this.args = args;
	}

	@Override
	public void run() {
		try {
			method.invoke(handler.mDelegateRef, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
