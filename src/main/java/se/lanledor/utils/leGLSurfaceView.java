package se.lanledor.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL view. Its touches reach the engine through ReportTouches: every pointer's
 * position, with the phase 0 began, 1 moved, 2 ended, 3 cancelled, and the time in seconds.
 */
public class leGLSurfaceView extends GLSurfaceView {
	public leGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int phase;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			phase = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			phase = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			phase = 2;
			break;
		case MotionEvent.ACTION_CANCEL:
			phase = 3;
			break;
		default:
			return super.onTouchEvent(event);
		}

		int numTouches = event.getPointerCount();
		int[] x = new int[numTouches];
		int[] y = new int[numTouches];
		for (int i = 0; i < numTouches; i++) {
			x[i] = (int) event.getX(i);
			y[i] = (int) event.getY(i);
		}

		if (NIFCallWrapper.HasIf()) {
			NIFCallWrapper.GetIf().ReportTouches(numTouches, x, y, phase, event.getEventTime() / 1000.0);
		}
		return true;
	}
}
