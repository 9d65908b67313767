/*
 * Runs each GL frame through native code and captures a screenshot on request. onSurfaceChanged
 * stores the size; its first call initialises the game, and later calls only pass on the new size.
 * onDrawFrame clears the frame, calls UpdateAndRender while drawing is enabled, and reads the
 * framebuffer back once TakeScreenShot, which is registered for native code, has set the flag.
 */
package se.lanledor.rb;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import se.lanledor.utils.NIFCallWrapper;

public class Renderer implements GLSurfaceView.Renderer {
    /**
     * Static, so it is shared by all Renderer instances. It is cleared after each capture and on
     * surface creation, which drops any request made before the surface was recreated.
     */
    private static boolean screenShotRequested = false;

    /**
     * This is never reset, so InitGame runs once for each Renderer even when the surface is
     * recreated.
     */
    boolean surfaceInitialized = false;
    boolean drawingEnabled = true;

    private Bitmap screenShot = null;
    int width = 0;
    int height = 0;


    public void registerScreenShotCallback() {
        NIFCallWrapper.GetIf().RegisterJavaMethod("Renderer", "TakeScreenShot", "()V", this, 1, 0);
    }

    public void TakeScreenShot() {
        screenShotRequested = true;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // While drawing is disabled, frames are still cleared, so the screen shows only the clear
        // colour.
        if(drawingEnabled) {
            NIFCallWrapper.GetIf().UpdateAndRender();
        }

        if(screenShotRequested) {
            if(screenShot != null) {
                // The previous screenshot is recycled to free its pixel memory before a new one
                // replaces it.
                screenShot.recycle();
            }

            // At 1280x720 that is 921600 pixels, so a 3686400-byte RGBA buffer.
            int screenshotSize = width * height;
            ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
            bb.order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
            int pixelsBuffer[] = new int[screenshotSize];
            bb.asIntBuffer().get(pixelsBuffer);
            screenShot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Starting at the last row with stride -width flips the image vertically, because
            // glReadPixels returns the bottom row first.
            screenShot.setPixels(pixelsBuffer, screenshotSize - width, -width, 0, 0, width, height);

            short[] pixels = new short[screenshotSize];
            ShortBuffer sb = ShortBuffer.wrap(pixels);
            screenShot.copyPixelsToBuffer(sb);

            // Swap the red and blue channels of each RGB565 pixel
            for (int i = 0; i < screenshotSize; ++i) {
                short v = pixels[i];
                // Traced: 0x001F becomes 0xF800. Masking with 0xf800 after the promotion to int
                // drops the sign-extended bits, so (short)0xF800 becomes 0x001F and not a negative
                // value.
                pixels[i] = (short) (((v & 0x001f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
            }

            ((Buffer) sb).rewind();
            // sb is rewound first because copyPixelsToBuffer left its position at the end.
            screenShot.copyPixelsFromBuffer(sb);

            screenShotRequested = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;

        if (surfaceInitialized == false) {
            // The first call initialises the game with the real surface size; later calls only
            // report resizes.
            NIFCallWrapper.GetIf().InitGame(width, height);
            surfaceInitialized = true;
        }
        else {
            NIFCallWrapper.GetIf().SetScreenWidthAndHeight(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig glcfg) {
        Log.d("DEBUG", "onSurfaceCreated");
        screenShotRequested = false;
        Log.d("DEBUG", gl.glGetString(GL10.GL_EXTENSIONS));
    }
}
