package se.lanledor.rb;

import com.velteno.libterms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import se.lanledor.utils.NIFCallWrapper;
import standin.GLHost;
import standin.ShadowJavaNative;
import standin.StandInServer;

/**
 * Starts the program: GameActivity under Robolectric with the stand-ins and the local servers, the
 * host part played (surface, frames), the log printed. On a first start the terms screen gets the
 * age given with -Dage, typed as a user would. Run: mvn test -Dtest=StartGame -Dage=NN
 * (not part of the test suite: its name matches none of surefire's test patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowJavaNative.reset();
        GLHost.reset();
        StandInServer.start();
        try {
            ActivityController<GameActivity> controller = GameHost.launch();
            GameActivity game = controller.get();
            TermsActivity screen = GameHost.termsScreen(game);
            if (screen != null) {
                String age = System.getProperty("age", "");
                System.out.println("[start] terms screen open, typing age \"" + age + "\"");
                GameHost.answer(screen, age);
            }
            GameHost.idleFor(2000);
            GameHost.showSurface();
            for (int i = 0; i < 3; i++) {
                GameHost.frame();
            }
            System.out.println("[start] game built: " + (GameHost.glView(game) != null) + ", engine calls: " + ShadowJavaNative.calls().size());
            controller.pause().stop().destroy();
        } finally {
            NIFCallWrapper.Dispose();
            StandInServer.stop();
        }
    }
}
