package unnamed;

import com.velteno.liboffers.OfferSession;

import se.lanledor.rb.GameActivity;

/**
 * Runs on the UI thread when the engine asks for the offers: the offers overlay is shown over the
 * game.
 */
public class ShowOffersRunnable implements Runnable {
    private final GameActivity activity;

    public ShowOffersRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameActivity.getOfferSession(activity).activateUIOverActivity(activity, OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_MEDIUM);
    }
}
