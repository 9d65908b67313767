/*
 * Holds at most one MediaPlayer at a time, built from the base path and a file name whenever the
 * engine starts a track and released on every stop, restart or failure. The pause and resume
 * calls, tied to the activity, only touch a track that exists. All methods that touch the player
 * lock the same instance.
 */
package se.lanledor.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The game's music, played from the assets folder on the engine's request (PlayMusic, StopMusic),
 * paused and resumed with the activity and released on cleanup.
 */
public class leSoundManager {
	private String mPath;
	private MediaPlayer mMusic = null;
	private boolean mMusicPaused = false;

	public leSoundManager(Context context, String path) {
		mPath = path;
		NIFCallWrapper.GetIf().RegisterJavaMethod("leSoundManager", "PlayMusic", "(Ljava/lang/String;Z)V", this, 1, 0);
		NIFCallWrapper.GetIf().RegisterJavaMethod("leSoundManager", "StopMusic", "()V", this, 1, 0);
	}

	/**
	 * StopMusic runs first, so any earlier track is released before the new player replaces it.
	 * For example, mPath "music" and "theme.ogg" open "music/theme.ogg". On an IOException the
	 * half-built player is released again, which leaves mMusic null.
	 */
	public synchronized void PlayMusic(String fileName, boolean loop) {
		StopMusic();
		mMusic = new MediaPlayer();
		try {
			mMusic.setDataSource(mPath + "/" + fileName);
			mMusic.setLooping(loop);
			mMusic.prepare();
			mMusic.start();
		} catch (IOException e) {
			Log.w("DEBUG", "PlayMusic " + fileName, e);
			StopMusic();
		}
	}

	public synchronized void StopMusic() {
		if (mMusic != null) {
			mMusic.release();
			mMusic = null;
		}
		mMusicPaused = false;
	}

	/**
	 * mMusicPaused is set only when a playing track is paused here. resume therefore restarts only
	 * music this class paused, and after StopMusic it does nothing.
	 */
	public synchronized void pause() {
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.pause();
			mMusicPaused = true;
		}
	}

	public synchronized void resume() {
		if (mMusic != null && mMusicPaused) {
			mMusic.start();
			mMusicPaused = false;
		}
	}

	public void cleanup() {
		StopMusic();
	}
}
