package unnamed;

import se.lanledor.rb.GameActivity;

/**
 * Runs on the UI thread once the engine has closed the game: the activity finishes.
 */
public class QuitGameCompleteRunnable implements Runnable {
    private final GameActivity activity;

    public QuitGameCompleteRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
