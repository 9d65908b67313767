package com.velteno.liboffers.utils;

import android.util.Log;

/**
 * This class acts as a simple wrapper around the android provided logging
 * solution so we can control which logs are shown and what additional
 * information may be added.
 */
public class OffersLog {

    private static final boolean ENABLE_THREAD_LOGGING = false;

    // prevent any instantiation
    private OffersLog() {}

    /**
     * This log adapter is included to enable any public facing APIs that require
     * logging to be out.
     */
    public static int publicAPI(String tag, String msg) {
        // Always logs at info level; unlike the other methods, no enable flag is checked.
        return Log.i(tag, msg);
    }

    /**
     * Log a message at the "verbose" level with the given tag.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int v(String tag, String msg) {
        // The short form passes enabled=false, so it never logs; only the overloads that take an
        // enabled flag can emit verbose output.
        return v(tag, msg, false, false);
    }

    /**
     * Log a message at the "verbose" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int v(String tag, String msg, boolean enabled) {
        return v(tag, msg, enabled, false);
    }

    /**
     * Log a message at the "verbose" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int v(String tag, String msg, boolean enabled, boolean logThreadId) {
        // A disabled call returns 0, the same as a write of zero bytes, so callers cannot tell the
        // two apart.
        if (!enabled) { return 0; }
        // With logThreadId the thread's toString() and a space are prefixed to the message.
        return Log.v(tag, logThreadId ? Thread.currentThread().toString() + " " + msg : msg);
    }

    /**
     * Log a message at the "debug" level with the given tag.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int d(String tag, String msg) {
        // Disabled by default, like v: nothing is written unless a caller passes enabled=true.
        return d(tag, msg, false, false);
    }

    /**
     * Log a message at the "debug" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int d(String tag, String msg, boolean enabled) {
        return d(tag, msg, enabled, false);
    }

    /**
     * Log a message at the "debug" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int d(String tag, String msg, boolean enabled, boolean logThreadId) {
        if (!enabled) { return 0; }
        return Log.d(tag, logThreadId ? Thread.currentThread().toString() + " " + msg : msg);
    }

    /**
     * Log a message at the "info" level with the given tag.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int i(String tag, String msg) {
        // Disabled by default as well; call an overload with enabled=true to emit info output.
        return i(tag, msg, false, false);
    }

    /**
     * Log a message at the "info" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int i(String tag, String msg, boolean enabled) {
        return i(tag, msg, enabled, false);
    }

    /**
     * Log a message at the "info" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int i(String tag, String msg, boolean enabled, boolean logThreadId) {
        if (!enabled) { return 0; }
        return Log.i(tag, logThreadId ? Thread.currentThread().toString() + " " + msg : msg);
    }

    /**
     * Log a message at the "warn" level with the given tag.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int w(String tag, String msg) {
        // Unlike v, d and i, the short warn form defaults to enabled, so it always logs.
        return w(tag, msg, true, false);
    }

    /**
     * Log a message at the "warn" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int w(String tag, String msg, boolean enabled) {
        return w(tag, msg, enabled, false);
    }

    /**
     * Log a message at the "warn" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */

    public static int w(String tag, String msg, boolean enabled, boolean logThreadId) {
        if (!enabled) { return 0; }
        return Log.w(tag, logThreadId ? Thread.currentThread().toString() + " " + msg : msg);
    }

    /**
     * Log a message at the "error" level with the given tag.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int e(String tag, String msg) {
        // Errors default to enabled, so this form always logs; DeviceUtils relies on that for its
        // lookup failures.
        return e(tag, msg, true, false);
    }

    /**
     * Log a message at the "error" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int e(String tag, String msg, boolean enabled) {
        return e(tag, msg, enabled, false);
    }

    /**
     * Log a message at the "error" level with the given tag if enabled.
     *
     * @param tag used to identify the source of the log message
     * @param msg the message to send
     * @return An int representing how many bytes were written
     */
    public static int e(String tag, String msg, boolean enabled, boolean logThreadId) {
        if (!enabled) { return 0; }
        return Log.e(tag, logThreadId ? Thread.currentThread().toString() + " " + msg : msg);
    }
}
