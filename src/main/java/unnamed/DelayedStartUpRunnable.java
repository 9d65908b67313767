package unnamed;

import se.lanledor.rb.GameActivity;

/**
 * Posted by GameActivity.onCreate to run 2000 ms later: starts the game unless the terms screen is
 * waiting for the user's answer. startGame builds the game only once, so whichever comes first,
 * this or the terms answer, builds it.
 */
public class DelayedStartUpRunnable implements Runnable {
    private final GameActivity activity;

    public DelayedStartUpRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.ageVerificationPending) {
            activity.startGame();
        }
    }
}
