package se.lanledor.utils;

/**
 * Enum defining kind of thread relationships for a method:
 * NATIVE_RENDER_THREAD - The method is to be called on the native render 
 * 						  thread.
 * 
 * UI_THREAD - The method is to be called on the UI thread.
 * 
 * CURRENT_THREAD - The method is to be called on the current thread, ie any 
 *                  method not annotated with this information can 
 *                  implicitly be considered to be called on the current 
 *                  thread.
 */
public enum ThreadIdentifier {
	/**
	 * The handler checks exactly these three values. Any added constant would make its annotated
	 * methods silently do nothing.
	 */
	NATIVE_RENDER_THREAD, UI_THREAD, CURRENT_THREAD
}
