/*
 * Static helpers that build pressed-state button backgrounds from one drawable resource and set a
 * view's background through the API call that the running Android version offers.
 */
package com.velteno.libterms.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public final class GraphicsUtils {

	private GraphicsUtils() { }

	/**
	 * A button background from one drawable resource: the drawable as it is, and darkened while pressed.
	 */
	public static StateListDrawable createStateListDrawableForButtonUsingResource(Context context, int resourceId) {
		Drawable normal = context.getResources().getDrawable(resourceId);
		// mutate gives this copy its own state, so the gray filter below does not also darken the
		// normal drawable loaded from the same resource.
		Drawable pressed = context.getResources().getDrawable(resourceId).mutate();
		// MULTIPLY by Color.GRAY scales each color channel to about 53%, so a white pixel turns
		// mid gray.
		pressed.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, and StateListDrawable uses the first matching
		// entry, so this entry must come after the pressed one.
		stateListDrawable.addState(new int[] {}, normal);
		return stateListDrawable;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16 (JELLY_BEAN) on; older devices only have
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
