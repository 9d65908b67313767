/*
 * Pairs a ConversionControllerImpl with an Android Context. The constructor and rebind store the
 * Context, but it is never handed to the parent, which needs none.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ConversionControllerImpl_
    extends ConversionControllerImpl
{

  private Context context_;

  private ConversionControllerImpl_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Each call returns a new instance, so instances share no controller or URL state.
   */
  public static ConversionControllerImpl_ getInstance_(Context context) {
    return new ConversionControllerImpl_(context);
  }

  private void init_() {
    if (context_ instanceof Activity) {
      Activity activity = ((Activity) context_);
    }
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Requires context_ to be an Activity; any other Context makes this cast throw
   * ClassCastException.
   */
  public View findViewById(int id) {
    return ((Activity) context_).findViewById(id) ;
  }

  public void afterSetContentView_() {
    if (context_ instanceof Activity) {
      Activity activity = ((Activity) context_);
    }
  }

}
