package com.velteno.liboffers.utils;

/**
 * Implemented by annotated beans that release their generated singletons when closed.
 */
public interface AnnotationsClosedown {
    public void annotationsClosedown();
}
