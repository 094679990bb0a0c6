package com.melsato.ui;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Strings and images of one owner class. Strings come from the properties bundle named after the
 * owner (&lt;package path&gt;/&lt;SimpleName&gt;.properties); images are the PNG files
 * &lt;name&gt;.png in the owner's package. Nothing here throws: a missing bundle, key or image is
 * logged and gives null.
 */
public final class Resources
{
    private static final Log log = LogFactory.getLog(Resources.class);

    private final Class<?> owner;
    private ResourceBundle bundle;
    /**
     * A separate flag, so a missing bundle is looked up and logged once rather than on every
     * getString.
     */
    private boolean bundleLoaded;

    Resources(Class<?> owner)
    {
        this.owner = owner;
    }

    /**
     * The string stored under key in the owner's bundle, or null when the bundle or key is missing.
     */
    public String getString(String key)
    {
        ResourceBundle b = getBundle();
        if (b == null)
        {
            return null;
        }
        try
        {
            // A missing key is logged on every call.
            return b.getString(key);
        }
        catch (MissingResourceException e)
        {
            log.warn("missing resource " + owner.getName() + ": " + key);
            return null;
        }
    }

    /**
     * The icon &lt;name&gt;.png beside the owner, or null when there is none.
     */
    public Icon getIcon(String name)
    {
        URL url = find(name);
        if (url == null)
        {
            log.warn("missing icon " + owner.getName() + ": " + name);
            return null;
        }
        // The image is loaded by ImageIcon from the URL, with no error reported when it cannot be
        // decoded.
        return new ImageIcon(url);
    }

    /**
     * The image &lt;name&gt;.png beside the owner or, failing that, the image file at path name;
     * null when name is null or neither can be read.
     */
    public Image getImage(String name)
    {
        if (name == null)
        {
            return null;
        }
        try
        {
            URL url = find(name);
            if (url != null)
            {
                // ImageIO.read gives null for a format it cannot decode, so null can come back
                // without a log entry.
                return ImageIO.read(url);
            }
            // The fallback takes name as a file path, relative to the working directory, with no
            // ".png" added.
            File file = new File(name);
            if (file.isFile())
            {
                return ImageIO.read(file);
            }
            log.warn("missing image " + owner.getName() + ": " + name);
        }
        catch (IOException e)
        {
            log.warn("cannot read image " + name, e);
        }
        return null;
    }

    private URL find(String name)
    {
        // A relative name resolves in the owner's package; a name starting with "/" resolves from
        // the classpath root.
        return name == null ? null : owner.getResource(name + ".png");
    }

    /**
     * Synchronized, so concurrent first calls load the bundle once.
     */
    private synchronized ResourceBundle getBundle()
    {
        if (!bundleLoaded)
        {
            bundleLoaded = true;
            try
            {
                // Properties only: the owner class itself must not be taken for a bundle class.
                bundle = ResourceBundle.getBundle(owner.getName(), Locale.getDefault(),
                        owner.getClassLoader(),
                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            }
            catch (MissingResourceException e)
            {
                log.warn("missing resource bundle " + owner.getName());
            }
        }
        return bundle;
    }
}
