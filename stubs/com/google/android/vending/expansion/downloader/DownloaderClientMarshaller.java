/*
 * Stand-in for the APK-expansion Downloader Library's DownloaderClientMarshaller and the Play
 * download service behind it. No store here: the stand-in service "downloads" a missing expansion
 * file by writing a placeholder file of that name in its place, on the main thread's queue, and
 * reports STATE_DOWNLOADING then STATE_COMPLETED to the connected client.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    private static File pending = null;

    public static synchronized int startDownloadServiceIfRequired(Context context, String fileName) {
        if (Helpers.doesFileExist(context, fileName)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        pending = new File(Helpers.getSaveFilePath(context), fileName);
        Log.d("Downloader", "download required: " + pending);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client) {
        return new IStub() {
            private boolean connected = false;

            @Override
            public void connect(Context c) {
                if (connected) {
                    return;
                }
                connected = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        download(client);
                    }
                });
            }
        };
    }

    private static void download(IDownloaderClient client) {
        File file;
        synchronized (DownloaderClientMarshaller.class) {
            file = pending;
            pending = null;
        }
        if (file == null) {
            return;
        }
        client.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(("stand-in expansion file " + file.getName()).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.w("Downloader", e);
            return;
        }
        Log.d("Downloader", "downloaded " + file);
        client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
    }
}
