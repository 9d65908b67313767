/*
 * Stand-in for the APK-expansion Downloader Library's client stub: connects the client to the
 * download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
    void connect(Context c);
}
