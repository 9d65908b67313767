package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Texture made by drawing one line of text into an ARGB_8888 bitmap exactly the size of
 * dimensions.
 */
public class TextureTextOpenGLImpl extends Texture
{

    /*****************************************************************************************
     * Static variables
     ****************************************************************************************/

    private static final String LOG_TAG = "OffersTextureText";

    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    /**
     * Creates a host of key value pairs and uses them as parameters for a base class constructor
     * for a text texture.
     *
     */
    public TextureTextOpenGLImpl(String identifier, String text, android.graphics.Point dimensions, android.graphics.Paint.Align textAlign, Typeface typeface, float fontSize, int textColor, int backgroundColor)
    {
        // The no-argument base constructor leaves the texture not ready until the upload below
        // succeeds.
        super();

        if (identifier == null || identifier.isEmpty())
        {
            throw new IllegalArgumentException("Invalid identifier specified for TextureText");
        }

        if (text == null || text.isEmpty())
        {
            throw new IllegalArgumentException("Invalid text specified for TextureText");
        }

        if (fontSize <= 0)
        {
            throw new IllegalArgumentException("Invalid font size specified for TextureText");
        }

        if (dimensions.x <= 0 || dimensions.y <= 0)
        {
            throw new IllegalArgumentException("Invalid text dimensions specified for TextureText");
        }

        try
        {
            // Create a new paint
            Paint paint = new Paint();

            paint.setTextSize(fontSize);
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            paint.setTextAlign(textAlign);
            paint.setTypeface(typeface);

            // Ascent is negative, so the sum is too. An ascent of -18.5 gives asc -18, a descent
            // of 4.3 gives 4.8, and (int)(-13.2) is -13.
            int asc = (int) (paint.ascent() + 0.5f);
            float desc = paint.descent() + 0.5f;
            // With -13 and a 64 pixel high bitmap, the baseline lands at y = 13 + 51 / 2 = 38 in
            // integer division. x is the left edge, the middle or the right edge, as textAlign
            // anchors the text there.
            int spriteHeight = (int) (asc + desc);

            int backingTextWidth = dimensions.x;
            int backingTextHeight = dimensions.y;
            Bitmap textImage = null;

            // Ensure our back buffer is valid
            if (backingTextWidth > 0 && backingTextHeight > 0)
            {
                // Draw the text into a 32 bit ARGB bitmap
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // Handed to the base class with recycle set, so this bitmap is recycled once its
                // pixels are uploaded.
                textImage = Bitmap.createBitmap(backingTextWidth, backingTextHeight, config);

                // Attach a canvas we can draw onto
                Canvas canvas = new Canvas(textImage);

                // Clear the bitmap to our chosen background color
                canvas.drawColor(backgroundColor);

                // Draw text into the render context
                int textX = (textAlign == Paint.Align.LEFT) ? 0 : (textAlign == Paint.Align.RIGHT) ? backingTextWidth : (backingTextWidth / 2);
                canvas.drawText(text, textX, Math.abs(spriteHeight) + ((spriteHeight + backingTextHeight) / 2), paint);
            }
            else
            {
                throw new IllegalStateException("SpriteText dimensions are invalid");
            }

            // Ensured the bitmap is valid
            if (textImage == null)
            {
                throw new IllegalStateException("Failed to generate sprite text image");
            }

            // Build dictionary for the base class
            HashMap<String, Object> dictionary = new HashMap<String, Object>(2);

            // Add the image
            dictionary.put("image", textImage);

            // Instruct bitmap to be recycled immediately after use
            dictionary.put("recycle", true);

            // Insert the key value pairs into the a constructor for our base image
            this.createTextureWithDictionary(dictionary, Texture.multiThreadingEnabled);
        }
        catch (Throwable t)
        {
            // Every failure, including the exceptions thrown above, is only logged. The object
            // still exists but stays not ready, so use() binds nothing.
            OffersLog.e(LOG_TAG, "Error creating text for Sprite");
            t.printStackTrace();
        }

    }

}
