package se.lanledor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RunOnThread annotation to allow methods to be dispatched 
 * to a specific thread, as the name suggests.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RunOnThread {
	// Without an explicit threadID, an annotated method is queued on the native render thread.
	ThreadIdentifier threadID() default ThreadIdentifier.NATIVE_RENDER_THREAD;
}
