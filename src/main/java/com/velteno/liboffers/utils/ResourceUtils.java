package com.velteno.liboffers.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Utilities for accessing resources from a local application bundle packaged within the
 * application APK.
 */
public class ResourceUtils {

    /**
     * Must be set before use; ResourceUtils_.init_ assigns it, and a null context throws
     * NullPointerException.
     */
    Context context;

    /**
     * Return the contents of the raw resource with the given id as a UTF-8 encoded string or null on error.
     */
    public String readRawResourceAsString(int resource) {
        String result = null;
        // An unknown id throws Resources.NotFoundException here, before the try, so the caller
        // gets the exception rather than null.
        InputStream inputStream = context.getResources().openRawResource(resource);
        if (inputStream != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(inputStream);
                // Bytes are collected first and decoded once, so multi-byte UTF-8 characters are
                // never split.
                for (int data = bis.read(); data != -1; data = bis.read()) {
                    bos.write(data);
                }
                result = new String(bos.toByteArray(), "UTF-8");
            } catch (Throwable t) {
                Log.e("Offers", "Unable to read raw resource " + resource, t);
            } finally {
                if (bis != null) {
                    try {
                        // Close failures are ignored; the result has already been built by this
                        // point.
                        bis.close();
                    } catch (Throwable t) {
                    }
                }
            }
        }
        return result;
    }

}
