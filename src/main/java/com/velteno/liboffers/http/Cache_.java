/*
 * Binds the file cache to an Android Context. Each getInstance_ call builds a new instance, and
 * init_ runs from the constructor and from rebind.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class Cache_
    extends Cache
{

  private Context context_;

  private Cache_(Context context) {
    context_ = context;
    init_();
  }

  public static Cache_ getInstance_(Context context) {
    return new Cache_(context);
  }

  private void init_() {
    if (context_ instanceof Activity) {
      Activity activity = ((Activity) context_);
    }
    // Cache's methods call getCacheDir on this inherited field, so without this copy they would
    // throw NullPointerException.
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  public View findViewById(int id) {
    return ((Activity) context_).findViewById(id) ;
  }

  public void afterSetContentView_() {
    if (context_ instanceof Activity) {
      Activity activity = ((Activity) context_);
    }
  }

}
