package com.velteno.liboffers.utils;

/**
 * Thrown when a library the offers code needs is missing from the build.
 */
public class VeltenoDependencyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public VeltenoDependencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
