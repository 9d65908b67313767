package com.velteno.liboffers.gui.renderer.opengl;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Shared cache of textures keyed by non-empty strings. shutdown() deletes the GL texture of every
 * cached entry.
 */
public class TextureManager
{
    /*****************************************************************************************
     * Static variables
     ****************************************************************************************/

    // Internal variable used for singleton pattern
    private static TextureManager ourInstance = null;

    // Set to 'true' if you wish to enable log output from the texture manager
    private static final boolean ENABLE_TEXTUREMANAGER_LOG = false;

    private static final String LOG_TAG = "OffersTextureManager";

    /*****************************************************************************************
     * Protected variables
     ****************************************************************************************/

    private HashMap<String, Texture> textures;

    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    // Retrieve the shared instance
    public static TextureManager getInstance()
    {
        // Created lazily on first call, with no locking. After releaseInstance() the next call
        // builds a fresh, empty manager.
        if (ourInstance == null)
        {
            ourInstance = new TextureManager();
        }

        return ourInstance;
    }

    // Used to release the shared instance
    public static void releaseInstance()
    {
        // If we're the shared instance, shutdown and nil it
        if (ourInstance != null)
        {
            // shutdown() leaves textures null, so the released instance is dropped rather than
            // reused.
            ourInstance.shutdown();
            ourInstance = null;
        }
    }

    private TextureManager()
    {
        this.textures = new HashMap<String, Texture>(2);
    }

    public Texture textureForKey(String key)
    {
        // Ensure the key is valid
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException("Trying to retrieve texture from texture manager with invalid key");
        }

        // Returns null on a miss. Callers use that to decide whether to create the texture.
        return this.textures.get(key);
    }

    /**
     * This method should be used to add new texture object for the key passed
     */
    public void addTextureForKey(Texture texture, String key)
    {
        // Ensure we have a valid texture
        if (texture == null)
        {
            throw new IllegalArgumentException("Trying to add invalid texture to texture manager");
        }

        // Ensure our key is valid
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException("Trying to add texture with invalid key");
        }

        // Add reference to the texture we have just created
        this.textures.put(key, texture);
    }

    /**
     * This method should be used for removing existing textures from the manager
     */
    public void removeTextureForKey(String key)
    {
        // Ensure our key is valid
        if (key == null || key.length() == 0)
        {
            // Only the map entry is dropped. The texture's GL name is not deleted here, so the
            // caller has to shut it down.
            throw new IllegalArgumentException("Trying to add texture with invalid key");
        }

        // Remove from the textures
        this.textures.remove(key);
    }

    public void removeAllTextures()
    {
        // Internal hook to allow override in derived class
        this.doRemoveAllTextures();
    }

    public void parseProperties(HashMap<String, String> properties)
    {
        // Not implemented in base class
    }

    public void shutdown()
    {
        OffersLog.d(LOG_TAG, "ThemeManager shutdown", ENABLE_TEXTUREMANAGER_LOG);
        // Textures are deleted before the map is dropped. After this, any lookup fails because
        // textures is null.
        this.removeAllTextures();

        // Nil our dictionary
        this.textures = null;
    }

    /*****************************************************************************************
     * Implementation methods
     ****************************************************************************************/

    private void doRemoveAllTextures()
    {
        // Shuts down each texture before clearing the map, so this must run where GL calls are
        // valid.
        for (Texture texture : this.textures.values())
        {
            // Cleanup
            texture.shutdown();
        }

        // Clear the textures map
        this.textures.clear();
    }

}
