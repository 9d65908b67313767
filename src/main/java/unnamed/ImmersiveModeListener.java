package unnamed;

import android.view.View;

import se.lanledor.rb.GameActivity;

/**
 * Set on the decor view by GameActivity.applyImmersiveMode: when the system bars come back, the
 * immersive mode is applied again.
 */
public class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    private final GameActivity activity;

    public ImmersiveModeListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.applyImmersiveMode();
        }
    }
}
