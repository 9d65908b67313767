package unnamed;

import android.util.Log;

import se.lanledor.rb.GameActivity;

/**
 * Runs on the UI thread once the engine has initialised the game: the products' info is asked for,
 * to reach the engine.
 */
public class GameInitCompleteRunnable implements Runnable {
    private final GameActivity activity;

    public GameInitCompleteRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("DEBUG", "GameInitComplete()");
        GameActivity.getBilling(activity).RequestProductInfo();
    }
}
