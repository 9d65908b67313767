package unnamed;

import se.lanledor.rb.GameActivity;

/**
 * Runs on the UI thread when the engine closes the offers: the offers overlay is removed.
 */
public class CloseOffersRunnable implements Runnable {
    private final GameActivity activity;

    public CloseOffersRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameActivity.getOfferSession(activity).deactivateUI();
    }
}
