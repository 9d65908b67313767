/*
 * Stand-in for the YouTube Android Player API's player: no video service here, so a loaded video
 * starts and plays to its end at once, and its listener hears both.
 */
package com.google.android.youtube.player;

import android.util.Log;

public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }

    interface PlayerStateChangeListener {
        void onVideoStarted();

        void onVideoEnded();
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void loadVideo(String videoId);

    void release();

    class StandInPlayer implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            Log.d("YouTube", "video " + videoId);
            if (listener != null) {
                listener.onVideoStarted();
                listener.onVideoEnded();
            }
        }

        @Override
        public void release() {
            listener = null;
        }
    }
}
