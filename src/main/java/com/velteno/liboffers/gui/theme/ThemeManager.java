package com.velteno.liboffers.gui.theme;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps every theme created by name and tracks one active theme.
 */
public class ThemeManager
{

    /*****************************************************************************************
     * Constants
     ****************************************************************************************/

    // Internal used to setup themes
    private static ThemeManager ourInstance = null;

    // Set to 'true' if you wish to enable log output from the theme manager
    private static final boolean ENABLE_THEMEMANAGER_LOG = false;

    private static final String LOG_TAG = "OffersThemeManager";

    /*****************************************************************************************
     * Member variables
     ****************************************************************************************/

    // Reference to our currently active theme (only held as weak reference)
    private WeakReference<Theme> activeTheme;

    // Cache containing all prepared themes
    private ArrayList<Theme> themeCache;

    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    /**
     * Use to retrieve the shared theme manager instance. Prefer using this method over
     * initializing your own theme manager.
     */
    public static ThemeManager getInstance()
    {
        // Created lazily on first call, with no locking.
        if (ourInstance == null)
        {
            ourInstance = new ThemeManager();
        }

        return ourInstance;
    }

    // Used to release the shared instance
    public static void releaseInstance()
    {
        // If we're the shared instance, shutdown and nil it
        if (ourInstance != null)
        {
            // shutdown() leaves the fields null, so the old instance is dropped and getInstance()
            // builds a new one.
            ourInstance.shutdown();
            ourInstance = null;
        }
    }

    /**
     * Lets callers check for the instance without creating it, as getInstance() would.
     */
    public static boolean hasSharedInstance()
    {
        return ourInstance != null;
    }

    /**
     * The active theme is held weakly, but themeCache holds every theme strongly. It therefore
     * stays reachable until shutdown() clears the cache.
     */
    ThemeManager()
    {
        // Nil our active theme
        this.activeTheme = new WeakReference<Theme>(null);

        // Create our theme cache
        this.themeCache = new ArrayList<Theme>(2);
    }

    public void shutdown()
    {
        // Release all cached themes
        OffersLog.d(LOG_TAG, "ThemeManager shutdown", ENABLE_THEMEMANAGER_LOG);
        // This drops the last strong references held here, so a weakly held active theme may then
        // be collected.
        this.themeCache.clear();
        this.themeCache = null;

        // Nil our active theme
        this.activeTheme = null;
    }

    /**
     * Set active theme.
     * @param name the name of the new theme
     */
    public void setTheme(String name)
    {
        // Ensure we have a valid theme name
        if (name == null || name.isEmpty())
        {
            throw new IllegalArgumentException("Invalid theme name specified");
        }

        // The theme we will end up activating
        Theme referencedTheme = null;

        // See if it's in cache
        for (Theme anyTheme : this.themeCache)
        {
            // if it's in cache, set our reference to it and break
            if(anyTheme.name().equals(name))
            {
                // Names must match exactly. The first cached theme with the name is reused, so
                // each name is created at most once.
                referencedTheme = anyTheme;
                break;
            }
        }

        // check that we have something as a reference
        if (referencedTheme == null)
        {
            // Theme's constructor rejects only null or empty names, which are checked above. Its
            // IllegalArgumentException is reported as IllegalStateException.
            try
            {
                // attempt to create a new theme using the name
                referencedTheme = new Theme(name);
                // add the new theme to the cache
                this.themeCache.add(referencedTheme);
            }
            catch (IllegalArgumentException e)
            {
                // we failed to create the theme. Throw an exception
                throw new IllegalStateException("Failed to create theme " + name);
            }
        }

        // Set the theme as our active theme, and then check its version information
        this.setActiveTheme(referencedTheme);
        this.checkThemeVersion();
    }

    /**
     * Query themes to see if they have this particular capability.
     * @param capability a string value representing a capability we wish to query
     * @return Returns 'true' if currently set theme has that capability
     */
    public boolean activeThemeHasCapability(String capability)
    {
        // Returns false when no theme is active or the weak reference has been cleared.
        return this.activeTheme.get() == null ? false : this.activeTheme.get().hasCapability(capability);
    }

    void setActiveTheme(Theme theme)
    {
        this.activeTheme = new WeakReference<Theme>(theme);
    }

    public Theme activeTheme()
    {
        return this.activeTheme.get();
    }

    /*****************************************************************************************
     * Private methods
     ****************************************************************************************/

    /**
     * Check whether or not theme is compatible with our current API version.
     */
    void checkThemeVersion()
    {

    }

}
