/*
 * The constructor registers SaveGameProgress with the engine, reads the whole save file into
 * memory and hands its bytes to the engine. A missing file means there is nothing to load, and a
 * read error is only logged, so in both cases the engine gets no saved game. Each save replaces
 * the file with the engine's current bytes.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's saved progress: loaded into the engine at start (LoadSavedGame), and written when the
 * engine asks (SaveGameProgress) from what it reports (GetCurrentGameProgress).
 */
public class leGameSpecificData {
	private static final String SAVE_FILE = "savedgame.dat";
	private Activity mActivity;

	public leGameSpecificData(Activity activity) {
		mActivity = activity;
		NIFCallWrapper.GetIf().RegisterJavaMethod("leGameSpecificData", "SaveGameProgress", "()V", this, 1, 0);

		try {
			FileInputStream in = mActivity.openFileInput(SAVE_FILE);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of file, which ends the loop. Chunks of up to 4096 bytes are
			// appended until then.
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
			in.close();
			NIFCallWrapper.GetIf().LoadSavedGame(data.toByteArray());
		} catch (FileNotFoundException e) {
			Log.d("DEBUG", "No saved game");
		} catch (IOException e) {
			Log.w("DEBUG", "Saved game unreadable", e);
		}
	}

	public void SaveGameProgress() {
		byte[] progress = NIFCallWrapper.GetIf().GetCurrentGameProgress();
		try {
			// MODE_PRIVATE replaces any existing content rather than appending, so the file always
			// holds only the latest progress.
			FileOutputStream out = mActivity.openFileOutput(SAVE_FILE, Activity.MODE_PRIVATE);
			out.write(progress);
			out.close();
		} catch (IOException e) {
			Log.w("DEBUG", "Saving game failed", e);
		}
	}
}
