package se.lanledor.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Makes sure the game's main APK-expansion file is in place. Init answers true when it is there;
 * otherwise it starts its download, and StartUp is triggered once the download has completed.
 */
public class leDownloader {
	private Activity mActivity;
	private leStartUpTriggableIf mStartUpTriggable;
	private int mVersionCode;
	private IStub mDownloaderClientStub = null;

	private IDownloaderClient mDownloaderClient = new IDownloaderClient() {
		@Override
		public void onDownloadStateChanged(int newState) {
			Log.d("DEBUG", "Expansion download state: " + newState);
			if (newState == IDownloaderClient.STATE_COMPLETED) {
				mStartUpTriggable.StartUp();
			}
		}
	};

	public leDownloader(Activity activity, leStartUpTriggableIf startUpTriggable, int versionCode) {
		mActivity = activity;
		mStartUpTriggable = startUpTriggable;
		mVersionCode = versionCode;
	}

	/** The folder that holds the expansion files. */
	public String GetPath() {
		return Helpers.getSaveFilePath(mActivity);
	}

	/**
	 * True when the main expansion file is present (and forceDownload is false). Otherwise its
	 * download starts, once, and false is returned.
	 */
	public boolean Init(boolean forceDownload) {
		String fileName = Helpers.getExpansionAPKFileName(mActivity, true, mVersionCode);
		if (!forceDownload && Helpers.doesFileExist(mActivity, fileName)) {
			return true;
		}

		if (mDownloaderClientStub == null
				&& DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, fileName) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(mDownloaderClient);
			mDownloaderClientStub.connect(mActivity);
		}
		return false;
	}

	public void OnResume() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(mActivity);
		}
	}
}
