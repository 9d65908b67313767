package unnamed;

import android.content.Intent;

import se.lanledor.rb.GameActivity;

/**
 * Runs on the UI thread: opens the share chooser with a text telling of the game and its store
 * page.
 */
public class TellAFriendRunnable implements Runnable {
    private final GameActivity activity;

    public TellAFriendRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.tell_a_friend_text) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.tell_a_friend)));
    }
}
