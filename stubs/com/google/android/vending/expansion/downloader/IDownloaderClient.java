/*
 * Stand-in for the APK-expansion Downloader Library's client interface: the download states the
 * download service reports.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;

    void onDownloadStateChanged(int newState);
}
