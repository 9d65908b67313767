package unnamed;

import java.lang.reflect.Method;

import se.lanledor.utils.RunOnThreadInvokationHandler;

/**
 * Posted to the UI thread by RunOnThreadInvokationHandler: runs the method on the handler's
 * delegate there, as NativeRenderThreadCall does on the render thread.
 */
public class UiThreadCall extends NativeRenderThreadCall {
	public UiThreadCall(RunOnThreadInvokationHandler handler, Method method, Object[] args) {
		super(handler, method, args);
	}
}
