/*
 * Holds the app's C2D_MESSAGE permission name as a shared constant.
 */
package com.velteno.robberybobfree.android.aja;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.velteno.robberybobfree.android.aja.permission.C2D_MESSAGE";
    }
}
