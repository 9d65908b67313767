package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

/**
 * Support functions for querying and using OpenGL ES extensions.
 */
public class OpenGLExtensions {

    /** Whether we've cached the available extensions */
    private static boolean _extensionsCached = false;

    /** Whether GL_EXT_debug_marker is available in this OpenGL implementation */
    private static boolean _glExtDebugMarkerAvailable = false;

    /**
     * Cache the OpenGL ES extensions reported by the current context
     */
    public static void cacheOpenGLESExtensions()
    {
        // The body runs only until caching succeeds. If glGetString returns null, for example with
        // no current GL context on this thread, nothing is marked cached and the next call tries
        // again.
        if (!_extensionsCached)
        {
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if (extensions != null)
            {
                // The extension string is space separated, and each name is compared exactly, so a
                // partial name never matches.
                String[] extensionList = extensions.split(" ");
                OffersLog.d("Offers", "Caching OpenGL extensions", false);
                for (String extension : extensionList)
                {
                    OffersLog.d("Offers", "OpenGL extension: " + extension, false);
                    if ("GL_EXT_debug_marker".equals(extension))
                    {
                        _glExtDebugMarkerAvailable = true;
                    }
                }
                _extensionsCached = true;
            }
        }
    }

    public static void pushGroupMarker(final String label) {
    }

    public static void popGroupMarker() {
    }

}
