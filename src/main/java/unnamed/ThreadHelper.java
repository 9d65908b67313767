package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main (UI) thread: at once when already there, else posted to its looper.
 */
public final class ThreadHelper {
    private ThreadHelper() {}

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
