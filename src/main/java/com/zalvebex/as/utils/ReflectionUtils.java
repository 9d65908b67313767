/*
 * Reports whether a class can be loaded by name, answering false instead of throwing when it is
 * absent or fails to link or initialize.
 */
package com.zalvebex.as.utils;

/**
 * Class lookups for optional provider SDKs.
 */
public class ReflectionUtils {
	public static boolean canFindClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}
}
