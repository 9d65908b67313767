/*
 * Lets the engine show a YouTube video on top of the game through the registered PlayVideo
 * callback. The hidden layout holding the fragment is made visible, and the GL view and the sound
 * manager are paused while the player initialises and loads the video. The end-of-video listener
 * releases the player and undoes those steps.
 */
package se.lanledor.utils;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * Plays a YouTube video over the game when the engine asks (PlayVideo): the video view is shown,
 * the game's drawing and sound pause, and both come back when the video has ended.
 */
public class leYoutubePlayer {
	private String mApiKey;
	private YouTubePlayerFragment mFragment;
	private RelativeLayout mYoutubeView;
	private GLSurfaceView mGLView;
	private leSoundManager mSoundManager;

	public leYoutubePlayer(String apiKey, YouTubePlayerFragment fragment, RelativeLayout youtubeView, GLSurfaceView glView, leSoundManager soundManager) {
		mApiKey = apiKey;
		mFragment = fragment;
		mYoutubeView = youtubeView;
		mGLView = glView;
		mSoundManager = soundManager;
		// The video layout stays hidden until a video is requested.
		mYoutubeView.setVisibility(View.GONE);
		NIFCallWrapper.GetIf().RegisterJavaMethod("leYoutubePlayer", "PlayVideo", "(Ljava/lang/String;)V", this, 1, 0);
	}

	public void PlayVideo(final String videoId) {
		// The engine may call PlayVideo off the UI thread, and posting to the view runs the view,
		// GL and fragment work on the UI thread.
		mYoutubeView.post(new Runnable() {
			@Override
			public void run() {
				mYoutubeView.setVisibility(View.VISIBLE);
				mGLView.onPause();
				mSoundManager.pause();
				mFragment.initialize(mApiKey, new YouTubePlayer.OnInitializedListener() {
					@Override
					public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
						// The listener is set before loadVideo, so the end of this video is caught
						// by this player's listener.
						player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
							@Override
							public void onVideoStarted() {
							}

							@Override
							public void onVideoEnded() {
								// The player is released first, and then the three pause steps are
								// undone: the view is hidden, GL drawing resumes and the music
								// restarts if it was paused.
								player.release();
								mYoutubeView.setVisibility(View.GONE);
								mGLView.onResume();
								mSoundManager.resume();
							}
						});
						player.loadVideo(videoId);
					}
				});
			}
		});
	}
}
