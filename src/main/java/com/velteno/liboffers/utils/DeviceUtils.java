package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Application-generic device utilities.
 */
public class DeviceUtils {

    /**
     * Tablet thresholds in dips: the longer side must exceed 640 and the shorter side 480, both
     * strictly.
     */
    private static final float MIN_TABLET_HEIGHT_DIPS = 640.0f;
    private static final float MIN_TABLET_WIDTH_DIPS = 480.0f;

    /**
     * With caching on, the first screenbounds result is reused until clearCacheData(), so a later
     * rotation or display change is not reflected.
     */
    private static final boolean ENABLE_CACHING = true;

    // The cached screen bounds data
    private static RectF cachedScreenBounds = null;

    // prevent any instantiation
    private DeviceUtils() {}

    /**
     * Check the minimum API level the application is currently running on.
     *
     * @param minimum Minimum API level that should be checked
     * @return True If the application running on the device supports this API level
     */
    public static boolean isRunningOnDeviceWithMinimumAPILevel(int minimum) {
        return Build.VERSION.SDK_INT >= minimum;
    }

    /**
     * Check if the given orientation is landscape..
     *
     * @param orientation A UIInterfaceOrientation like representation
     * @return True if the given orientation is landscape
     */
    public static boolean UIInterfaceOrientationIsLandscape(int orientation) {
        // Expects a Configuration orientation value such as screenOrientation returns, not a
        // Surface rotation.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the current screen orientation (portrait or landscape).
     */
    public static int screenOrientation(final Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        // Only quarter turns count as landscape; ROTATION_0 and ROTATION_180 keep the portrait
        // default.
        if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * Get the screen bounds as an RectF object.
     *
     * @return The screen bounds.
     */
    @SuppressWarnings("deprecation")
    public static RectF screenbounds(Context context) {
        // The cached RectF is shared, so a caller that mutates it changes what every later caller
        // gets.
        if (ENABLE_CACHING && cachedScreenBounds != null) {
            return cachedScreenBounds;
        }
        RectF screenBounds;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        // Display.getSize exists only from API 13; older levels fall back to the deprecated
        // getWidth/getHeight, hence the warning suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        } else {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        // The origin is always 0,0, so width() and height() equal the pixel size.
        screenBounds = new RectF(0, 0, screenSize.x, screenSize.y);
        cachedScreenBounds = screenBounds;
        return screenBounds;
    }

    /**
     * Get the screen bounds as a string formatted like "widthxheight".
     *
     * @return The screen bounds as a string formatted like "widthxheight"
     */
    public static String screenBoundsString(Context context) {
        RectF screenBounds = screenbounds(context);
        // Truncates to whole pixels, e.g. a 1080 by 1920 display gives "1080x1920".
        Integer width = (int)screenBounds.width();
        Integer height = (int)screenBounds.height();
        return width + "x" + height;
    }

    /**
     * Get the device uname.
     *
     * @return The device uname
     */
    public static String deviceUname(Context context) {
        // The context is not used; the result looks like "android;manufacturer=M;model=X;api=19".
        return "android;manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL + ";api=" + Build.VERSION.SDK_INT;
    }

    /**
     * Get the name of the application.
     *
     * @return The name of the application.
     */
    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Keeps the package name when ai.name is null or empty, and also when the lookup
            // fails.
            pkgName = (ai.name == null || ai.name.isEmpty()) ? pkgName : ai.name;
        } catch (PackageManager.NameNotFoundException e) {
            OffersLog.e("Offers", "Unable to get app name from package - " + e.getLocalizedMessage());
        }
        return pkgName;
    }

    /**
     * Get the version of the application.
     *
     * @return The version of the application.
     */
    public static String getApplicationVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgVersion = null;
        try {
            // Null when the lookup fails or the package has no versionName.
            pkgVersion = pm.getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OffersLog.e("Offers", "Unable to get app version from package - " + e.getLocalizedMessage());
        }
        return pkgVersion;
    }

    /**
     * Check if on the current device a retina display is being used.
     *
     * @return True if the device is running on a retina display
     */
    public static Boolean isRetinaDisplay(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // True only for a density of 2.0 within 0.001; 1.5 or 3.0 both give false.
        return Math.abs(density - 2.0f) < 0.001f;
    }

    /**
     * Check if on the current device a tablet is being used.
     *
     * @return True if the device is running on a tablet
     */
    public static Boolean isRunningOnTabletDevice(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float density = metrics.density;
        // Densities below 0.5 are clamped so the dip sizes stay bounded, e.g. 800 px at density
        // 0.3 counts as 1600 dips, not about 2667.
        if (density < 0.5f)
            density = 0.5f;

        // Example: 1280 by 800 px at density 1.5 gives about 853 by 533 dips, which is a tablet.
        float widthDips = metrics.widthPixels / density;
        float heightDips = metrics.heightPixels / density;

        boolean result = false;

        // Compares the longer side with the height threshold, so the result does not depend on
        // orientation.
        if (widthDips > heightDips) {
            if ((widthDips > MIN_TABLET_HEIGHT_DIPS) && (heightDips > MIN_TABLET_WIDTH_DIPS)) {
                result = true;
            }
        } else {
            if ((widthDips > MIN_TABLET_WIDTH_DIPS) && (heightDips > MIN_TABLET_HEIGHT_DIPS)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the density of the screen.
     */
    public static float contentScaleFactor(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true if the device supports WebP images
     */
    public static boolean deviceSupportsWebP(Context context) {
        // Decided by API level alone: 14 or higher.
        return isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /**
     * Forces the next screenbounds call to query the display again, for example after a rotation.
     */
    public static void clearCacheData() {
        cachedScreenBounds = null;
    }
}
