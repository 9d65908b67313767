package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A sprite that draws text rendered into a bitmap. The texture is shared through the
 * TextureManager under the sprite's identifier.
 */
public class SpriteTextOpenGLImpl extends SpriteOpenGLImpl
{

    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    public
    SpriteTextOpenGLImpl(Context context, String identifier, String text, android.graphics.Point dimensions, android.graphics.Paint.Align textAlign, Typeface typeface, float fontSize, int color, int backgroundColor)
    {
        super(context);

        if (identifier == null || identifier.isEmpty())
        {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if (text == null || text.isEmpty())
        {
            throw new IllegalArgumentException("Invalid text specified for Sprite");
        }

        if (fontSize <= 0)
        {
            throw new IllegalArgumentException("Invalid font size specified for Sprite");
        }

        if (dimensions.x <= 0 || dimensions.y <= 0)
        {
            throw new IllegalArgumentException("Invalid text dimensions specified for Sprite");
        }

        // Assign identifier
        this.identifier = identifier;

        // Set an alpha multiplier
        this.alphaMultiplier = 1.0f;

        // Setup vertex buffer
        this.setupVertexBuffer();

        // Setup index buffer
        this.setupIndexBuffer();

        // Setup the shader program
        this.setupShaderWithId(identifier);

        // Setup the text texture
        this.setupTextureText(identifier, text, dimensions, textAlign, typeface, fontSize, color, backgroundColor);

    }

    /**
     * The identifier is the cache key. If a texture already exists under it, that texture is
     * reused and the text, font, colours and dimensions passed here are ignored. A new texture is
     * built only on a cache miss.
     */
    private void setupTextureText(String identifier, String text, android.graphics.Point dimensions, android.graphics.Paint.Align textAlign, Typeface typeface, float fontSize, int color, int backgroundColor)
    {
        // The texture belongs to the shared manager, not to this sprite. It stays cached until it
        // is removed there.
        TextureManager textureManager = TextureManager.getInstance();

        // Attempt to fetch texture from allocated textures by key
        Texture texture = textureManager.textureForKey(identifier);

        // If the texture doesn't exist, create and store it in the texture manager
        if (texture == null)
        {
            texture = new TextureTextOpenGLImpl(identifier, text, dimensions, textAlign, typeface, fontSize, color, backgroundColor);

            // Add the new texture
            textureManager.addTextureForKey(texture, identifier);
        }

        // Store our reference
        this.texture = texture;
    }

}
