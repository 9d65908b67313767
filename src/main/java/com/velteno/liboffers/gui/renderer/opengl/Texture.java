package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Wraps one GL texture name uploaded from an ARGB_8888 bitmap. Every GL call here needs a current
 * GL context on the calling thread.
 */
public class Texture
{

    /*****************************************************************************************
     * Static variables
     ****************************************************************************************/

    // Set to 'true' if you wish to use multi threading functionality
    protected static boolean multiThreadingEnabled = false;

    // Set to 'true' if you wish to enable log output from the texture class
    private static final boolean ENABLE_TEXTURE_LOG = false;

    private static final String LOG_TAG = "OffersTexture";

    /*****************************************************************************************
     * Protected variables
     ****************************************************************************************/

    private int _texture;   // Stored texture ID

    private int _width;
    private int _height;
    private int _format;

    // Used to store within main image from file so glTexImage2D can work successfully
    private ByteBuffer spriteData;

    /**
     * Set only after a successful upload. use() and destroyTexture() do nothing while it is false.
     */
    private boolean isReady;


    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    protected Texture()
    {
        this.isReady = false;
    }

    /**
     * @param image Bitmap containing the actual image data (in ARGB 8888 format)
     * @param recycle Flag that will determine whether or not we should recycle the image data immediately after use
     */
    public Texture(Bitmap image, boolean recycle)
    {
        if (image == null)
        {
            throw new IllegalArgumentException("Tried to create texture with invalid image data");
        }

        // We won't be ready to use yet
        this.isReady = false;

        // "image" and "recycle" are the only keys createTextureWithDictionary reads.
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);

        // Place the data in the map
        hashMap.put("image", image);
        hashMap.put("recycle", recycle);

        // Attempt to create the texture based on values we've just created
        this.createTextureWithDictionary(hashMap, multiThreadingEnabled);
    }

    public void shutdown()
    {
        this.destroyTexture();
    }

    public void use()
    {
        // A texture whose creation failed or never ran binds nothing, so whatever texture was
        // bound before stays bound.
        if (this.isReady)
        {
            IntBuffer buffer = IntBuffer.allocate(1);

            // Grab the active texture unit
            int activeTexture = GLES20.GL_TEXTURE0;
            GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, buffer);

            // If we are not already on texture 0, swap to it
            if (buffer.get(0) != GLES20.GL_TEXTURE0)
            {
                activeTexture = GLES20.GL_TEXTURE0;
                GLES20.glActiveTexture(activeTexture);
            }

            // Now bind our texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this._texture);
        }
    }

    /*****************************************************************************************
     * Protected Methods
     ****************************************************************************************/

    protected void createTextureWithDictionary(HashMap<String, Object> data, boolean useGCD)
    {
        // Both branches currently end in the same synchronous upload on the calling thread.
        if (useGCD)
        {
            this.createTextureInBackgroundWithDictionary(data);
        }
        else
        {
            this.createTextureWithDictionary(data);
        }
    }

    /**
     * This method takes a dictionary as its parameter.
     * The dictionary should contain a bitmap named 'image', and a boolean named 'recycle'.
     * The bitmap will have it's pixel data copied to the texture. If the boolean is set to true, we will mark the bitmap
     * for GC immediately after generating the texture.
     *
     * @param data A dictionary of short lived values used to generate the texture
     */
    protected void createTextureInBackgroundWithDictionary(HashMap<String, Object> data)
    {
        // Not actually asynchronous yet; all GL calls would need to run on the GL thread

        // Pass through to our normal method
        this.createTextureWithDictionary(data);
    }

    /*****************************************************************************************
     * Implementation methods
     ****************************************************************************************/

    private void createTextureWithDictionary(HashMap<String, Object> data)
    {
        OffersLog.d(LOG_TAG, "Creating texture in the background", ENABLE_TEXTURE_LOG);

        Bitmap image = (Bitmap) data.get("image");

        // Ensure we have image data to work from
        if (image == null || image.isRecycled())
        {
            throw new IllegalStateException("Invalid image data for texture creation");
        }

        // Extract the GL texture Id and store it on this object
        this._texture = this.createTextureWithImage(image);

        OffersLog.d(LOG_TAG, "Created texture with Id: " + this._texture, ENABLE_TEXTURE_LOG);

        // Check whether or not we should recycle the passed in bitmap
        if (data.containsKey("recycle") && ((Boolean) data.get("recycle")).booleanValue())
        {
            OffersLog.d(LOG_TAG, "Recycling image data", ENABLE_TEXTURE_LOG);

            // Send it off for destruction
            image.recycle();
        }

        // Set last, so an exception above leaves the texture unusable and stops destroyTexture()
        // deleting an ID that was never generated.
        this.isReady = true;
    }

    private int createTextureWithImage(Bitmap image)
    {
        // TODO: May need to alter format if we're using other file types in the future

        // Grab bitmap format
        Bitmap.Config config = image.getConfig();

        // We only accept 32 bit ARGB images
        if (config == Bitmap.Config.ARGB_8888)
        {
            // Extract image size
            this._width = image.getWidth();
            this._height = image.getHeight();

            this._format = GLES20.GL_RGBA;

            // Prepare the data buffer used to transfer image data to GL
            this.spriteData = ByteBuffer.allocate(this._width * this._height * 4).order(ByteOrder.nativeOrder());

            // Copy all image pixels into the buffer
            image.copyPixelsToBuffer(this.spriteData);

            // copyPixelsToBuffer advances the position, and glTexImage2D reads from the current
            // position, so the buffer is rewound first.
            this.spriteData.position(0);

            // Allocate an integer array to hold the returned texture Id
            IntBuffer texBuffer = IntBuffer.allocate(1);

            // Instruct GL to generate the texture
            GLES20.glGenTextures(1, texBuffer);

            // Leaves the new texture bound on the active unit. The linear filters without mipmaps
            // and the clamp-to-edge wrapping below are what OpenGL ES 2.0 needs for a
            // non-power-of-two texture to be complete. Text bitmaps can be any size.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texBuffer.get(0));

            // Setup the filtering mode
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // Setup the UV wrap mode (Clamp to edge)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Pass the image and it's associated details to GL
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, this._format, this._width, this._height, 0, this._format, GLES20.GL_UNSIGNED_BYTE, this.spriteData);

            return texBuffer.get(0);
        }
        else
        {
            // Other configs are rejected rather than converted.
            throw new IllegalStateException("Invalid bitmap image format (" + config.toString() + ") when trying to create texture");
        }

    }

    private void destroyTexture()
    {
        // Delete the texture so we don't leak memory
        if (this.isReady)
        {
            OffersLog.d(LOG_TAG, "Deleting texture with Id: " + this._texture, ENABLE_TEXTURE_LOG);

            IntBuffer buffer = IntBuffer.allocate(1);
            // put advances the position, and glDeleteTextures reads from the current position.
            buffer.put(this._texture).position(0);

            GLES20.glDeleteTextures(1, buffer);
        }

    }

}
