package com.velteno.liboffers.gui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A named theme whose files live in an asset folder of the same name. Derived classes register
 * capabilities through determineCapabilities().
 */
public class Theme
{

    /*****************************************************************************************
     * Constants
     ****************************************************************************************/

    // Used for outputting log messages to the logcat
    private static final String LOG_TAG = "Theme";

    // Set to 'true' if you wish to see parse output logged to the logcat
    private static final boolean ENABLE_PARSE_OUTPUT = false;

    /*****************************************************************************************
     * Protected variables
     ****************************************************************************************/
    // Name of theme
    private String name;

    // Arraylist of strings representing capabilities
    private ArrayList<String> capabilities;

    /*****************************************************************************************
     * Public methods
     ****************************************************************************************/

    public Theme(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("Offers Error: Invalid theme name specified");
        }
        else if(name.isEmpty())
        {
            throw new IllegalArgumentException("Offers Error: Empty theme name specified");
        }

        this.name = name;
        // The list must exist before determineCapabilities() runs, because overrides add to it.
        this.capabilities = new ArrayList<String>(2);

        // Invoke this method so our derived classes can determine capabilities
        this.determineCapabilities();
    }

    /**
     * A convenience method that wraps openAsset(String, Context, String) without a subfolder.
     * @param assetName Name of the asset you wish to fetch
     * @param context Current context in use
     * @return A stream containing all the data for the specified asset file.
     * @throws IOException when the asset cannot be accessed
     */
    public InputStream openAsset(String assetName, Context context) throws IOException
    {
        return openAsset(assetName, context, null);
    }

    /**
     * Retrieves an asset file from the assets store.
     * @param assetName Name of the asset you wish to fetch
     * @return An InputStream containing all the data for the specified asset file. Throws
     * IOException if assets cannot be accesed.
     * @throws IOException when assets cannot be accesed
     */
    public InputStream openAsset(String assetName, Context context, String stylesTheme) throws IOException
    {
        InputStream stream;
        // Assets resolve under the theme name, with stylesTheme as a subfolder when it is given.
        String baseFolder = name;

        if(stylesTheme != null)
        {
            baseFolder += "/" + stylesTheme;
        }

        // Grab the asset manager from the activity
        AssetManager manager = context.getAssets();

        // Check if we are on a retina display
        if(DeviceUtils.isRetinaDisplay(context))
        {
            // Grab the file name and extension separately
            int extensionPosition = assetName.lastIndexOf('.');
            String retinaAssetName = assetName.substring(0, extensionPosition);
            String retinaAssetExtension = assetName.substring(extensionPosition);

            // Check and see if it's actually a valid file name
            if(retinaAssetName == null || retinaAssetName.length() == 0)
            {
                throw new IllegalStateException("Failed to obtain name from asset string");
            }

            // Check and see if it's actually a valid extension
            if(retinaAssetExtension == null || retinaAssetExtension.length() == 0)
            {
                throw new IllegalStateException("Failed to obtain extension from asset string");
            }

            // Merge the new asset name
            retinaAssetName += "@2x" + retinaAssetExtension;

            // See if we have a retina version of the file present
            List<String> assets = Arrays.asList(manager.list(baseFolder));

            // The retina variant is used only when present. Otherwise the standard name is opened.
            if(assets.contains(retinaAssetName))
            {
                // All good... Swap the asset name over
                assetName = retinaAssetName;
            }
        }

        // Generate the path.
        String path = baseFolder + "/" + assetName;

        try
        {
            // Attempt to open the asset.
            stream = manager.open(path);
        }
        catch (IOException e)
        {
            // File was not found or was not readable
            OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");
            // Logged and rethrown unchanged, so callers still receive the original IOException.
            throw e;
        }

        return stream;
    }

    /**
     * Retrieves raw data from a resource file.
     * @param resourceName Name of the resource you wish to fetch (without the file extension)
     * @return An InputStream containing all the data for the specified asset file.
     * nil is returned if the asset isn't present.
     * @throws NotFoundException if file does not exist
     */
    public InputStream openRawResource(String resourceName, Context context)
    {
        InputStream data = null;
        Resources resources = context.getResources();

        // Grab the androidId of the raw resource
        int androidId = this.getIdentifierForAsset(resourceName, resources, context.getPackageName());

        // Validate androidId
        if (androidId != 0)
        {
            try
            {
                // grab our raw resource
                data = resources.openRawResource(androidId);
            }
            catch (Resources.NotFoundException e)
            {
                // File was not found or was not readable
                OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");
                throw e;
            }
        }

        return data;
    }

    /**
     * Retrieves and parses raw data from a XML asset file, returning a HashMap of its contents (as objects)
     *
     * @param resourceName Name of the asset you wish to fetch.
     * @param context Current context
     * @param folder Name of subfolder you wish to fetch the file from. Pass null if you wish to fetch
     * the file from the root folder.
     *
     * @return Returns a HashMap representing our parsed XML document
     */
    public HashMap<String, Object> hashMapWithContentsOfXMLFile(String resourceName, Context context, String folder)
    {
        // Check that we have a valid resource name
        if (resourceName == null || resourceName.isEmpty())
        {
            throw new IllegalArgumentException("Invalid assetName specified");
        }

        if (context == null)
        {
            throw new IllegalArgumentException("Invalid context specified");
        }

        // Allocate some now for a _map to store the parsed data
        HashMap<String, Object> _map = new HashMap<String, Object>(10);
        InputStream localData = null;

        try
        {
            // Grab the file using the specified resource name
            localData = this.openAsset(resourceName, context, folder);

            // Obtain new pull parser factory
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();

            // Setup the factory
            pullParserFactory.setNamespaceAware(true);

            // Create XML pull parser using the factory
            XmlPullParser xmlParser = pullParserFactory.newPullParser();

            // Setup pull parser to custom input stream built around data
            xmlParser.setInput(new java.io.InputStreamReader(localData));

            // Prepare to read.
            int xmlEvent = xmlParser.getEventType();
            // The document is read as flat key/value pairs. Text after a "key" tag names the
            // entry, and text after any other start tag becomes its value, typed by that tag.
            // Example: <key>width</key><integer>320</integer> stores "width" -> Integer 320. A
            // repeated key overwrites the earlier value. Whitespace-only text (indentation
            // between tags) is skipped.
            int keyFound = 0;

            // Keep track of our current string key
            String currentKey = null;

            // Keep track of our current value type (if any)
            String currentType = null;

            OffersLog.d(LOG_TAG, "Begin parsing document: " + resourceName, ENABLE_PARSE_OUTPUT);

            // Parse all the way to the end of the document
            while(xmlEvent != XmlPullParser.END_DOCUMENT)
            {
                if (xmlEvent == XmlPullParser.START_DOCUMENT)
                {
                    OffersLog.d(LOG_TAG, "Start document", ENABLE_PARSE_OUTPUT);
                }
                else if (xmlEvent == XmlPullParser.START_TAG)
                {
                    // Grab the entity name
                    String entityName = xmlParser.getName();

                    // Is this thing a dictionary entry?
                    if (entityName.equals("key"))
                    {
                        // We found a string key
                        keyFound = 1;
                    }
                    else
                    {
                        keyFound = 0;
                        // Text is classified only by the most recent start tag, never by the
                        // element that encloses it.
                        currentType = entityName;
                    }

                    // Debug output
                    OffersLog.d(LOG_TAG, "Start tag: " + xmlParser.getName(), ENABLE_PARSE_OUTPUT);
                }
                else if (xmlEvent == XmlPullParser.END_TAG)
                {
                    OffersLog.d(LOG_TAG, "End tag: " + xmlParser.getName(), ENABLE_PARSE_OUTPUT);
                }
                else if (xmlEvent == XmlPullParser.TEXT)
                {
                    if (xmlParser.isWhitespace())
                    {
                        // Indentation names no key and holds no value
                    }
                    else if (keyFound != 0)
                    {
                        // Grab the value of the key
                        currentKey = xmlParser.getText();
                    }
                    else
                    {
                        Object valueObject = null;

                        // Otherwise, determine the kind of property object we're supposed to build
                        if (currentType.equals("string"))
                        {
                            valueObject = xmlParser.getText();
                        }
                        else if (currentType.equals("integer"))
                        {
                            // A malformed number throws here, and the catch below turns it into
                            // IllegalStateException. The same holds for float.
                            valueObject = Integer.valueOf(xmlParser.getText());
                        }
                        else if (currentType.equals("float"))
                        {
                            valueObject = Float.valueOf(xmlParser.getText());
                        }
                        else if (currentType.equals("boolean"))
                        {
                            // Boolean.valueOf yields true only for "true" in any case. Any other
                            // text gives false.
                            valueObject = Boolean.valueOf(xmlParser.getText());
                        }
                        else
                        {
                            // Text under any other tag aborts the whole parse. No partial map is
                            // returned.
                            throw new IllegalStateException("Invalid type found when parsing document - " + currentType);
                        }

                        OffersLog.d(LOG_TAG, "Parsed key '" + currentKey + "' and object '" + valueObject.toString() + "' (type = " + currentType + ")", ENABLE_PARSE_OUTPUT);

                        // Store the data in the dictionary as an object
                        _map.put(currentKey, valueObject);

                        // Reset our key
                        currentKey = null;
                    }

                }
                else
                {
                    OffersLog.e(LOG_TAG, "Unknown type");
                }

                // Move on to the next xml token
                xmlEvent = xmlParser.next();
            }

            OffersLog.d(LOG_TAG, "Finished parsing document", ENABLE_PARSE_OUTPUT);
        }
        catch (Throwable t)
        {
            // Log a basic error message
            OffersLog.e("Offers", "Failed to access theme asset - Is the theme setup correctly?");

            // Output error, if any
            if(t.getLocalizedMessage() != null)
            {
                // Every failure, including a missing asset, reaches the caller as
                // IllegalStateException.
                throw new IllegalStateException(t.getLocalizedMessage(), t);
            }
            else
            {
                throw new IllegalStateException(t);
            }
        }
        finally
        {
            if (localData != null)
            {
                try
                {
                    localData.close();
                }
                catch (IOException e)
                {
                    // Nothing more to read from it
                }
            }
        }

        // A document with no values yields an empty map.
        return _map;
    }

    /*****************************************************************************************
     * Protected methods
     ****************************************************************************************/
    /**
     * Checks if resource name exists inside of R.raw
     */
    int getIdentifierForAsset(String resourceName, Resources resourceBundle, String rawPackageName)
    {
        // Scan the resource bundle for the specified resource and grab it's androidId. Raw
        // resources have no folders, so a theme's one is named <theme>_<resourceName>.
        return resourceBundle.getIdentifier(name + "_" + resourceName, "raw", rawPackageName);
    }

    /**
     * Called from the Theme constructor, before subclass fields are initialised. It is
     * package-private, so only subclasses in this package can override it.
     */
    void determineCapabilities()
    {
        // May be implemented in derived classes
    }

    /**
     * Queries the theme and returns whether or not this theme has a particular capability
     *
     * @param capability String representing an arbitrary capability
     *
     * @return Returns 'true' if we have the capability, 'false' if we don't
     */
    public boolean hasCapability(String capability)
    {
        // Exact, case-sensitive match.
        return this.capabilities.contains(capability);
    }

    public String name()
    {
        return this.name;
    }

    /**
     * Derivables can call this method to register a capability they support
     * @param capabilityName
     */
    void addCapability(String capabilityName)
    {
        // Duplicates are kept. hasCapability gives the same answer with or without them.
        this.capabilities.add(capabilityName);
    }

}
