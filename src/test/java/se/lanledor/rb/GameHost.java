package se.lanledor.rb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velteno.libterms.TermsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import se.lanledor.utils.leGLSurfaceView;
import standin.GLHost;
import unnamed.R;

/** Plays the host around GameActivity: the user at the terms screen, the device's GL surface and frames. */
public class GameHost {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 320;

    public static File expansionFile() {
        return new File(Helpers.getSaveFilePath(RuntimeEnvironment.getApplication()),
                Helpers.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), true, 131350111));
    }

    public static void placeExpansionFile() throws IOException {
        File f = expansionFile();
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    public static ActivityController<GameActivity> launch() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** The terms screen GameActivity opened, or null when it opened none. */
    public static TermsActivity termsScreen(GameActivity game) {
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(TermsActivity.class.getName())) {
            return null;
        }
        return Robolectric.buildActivity(TermsActivity.class, next).setup().get();
    }

    /** Types the age into the terms screen and accepts, as a user would. */
    public static void answer(TermsActivity screen, String age) {
        ((EditText) screen.findViewById(R.id.velteno_termsAgeEditText)).setText(age);
        screen.findViewById(R.id.velteno_termsAcceptButton).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The surface is created and sized, then a frame is drawn. */
    public static void showSurface() {
        GLHost.surfaces(WIDTH, HEIGHT);
        frame();
    }

    public static void frame() {
        GLHost.frame();
        idle();
    }

    /** The game's GL view, or null while the game is not built. */
    public static leGLSurfaceView glView(GameActivity game) {
        ViewGroup root = (ViewGroup) game.findViewById(R.id.root);
        return root == null || !(root.getChildAt(0) instanceof leGLSurfaceView) ? null : (leGLSurfaceView) root.getChildAt(0);
    }
}
