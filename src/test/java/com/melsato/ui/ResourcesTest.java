/*
 * Checks that a Resources obtained from ResourceFactory reads strings from its owner's properties
 * bundle and loads images from a PNG beside its owner or from a file path, returning null for
 * missing keys, bundles, icons or images.
 */
package com.melsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URISyntaxException;

import javax.swing.Icon;

import org.junit.Test;

/**
 * Resources are looked up beside the owner class: ResourcesTest.properties and testmarker.png (7x4)
 * in src/test/resources/com/melsato/ui.
 */
public class ResourcesTest
{
    /** An owner without a bundle. */
    static class NoBundle
    {
    }

    private final Resources resources = ResourceFactory.get(ResourcesTest.class);

    @Test
    public void stringsComeFromTheOwnersBundleAndMissingOnesAreNull()
    {
        assertEquals("Hello", resources.getString("GREETING"));
        assertNull(resources.getString("NO_SUCH_KEY"));
        // NoBundle has no properties file, so a key present in ResourcesTest's bundle still yields
        // null.
        assertNull(ResourceFactory.get(NoBundle.class).getString("GREETING"));
    }

    @Test
    public void imagesAreThePngBesideTheOwnerOrAFilePath() throws URISyntaxException
    {
        Icon icon = resources.getIcon("testmarker");
        assertEquals(7, icon.getIconWidth());
        assertEquals(4, icon.getIconHeight());
        assertNull(resources.getIcon("nosuchicon"));

        // The cast holds only while getImage returns a BufferedImage for a PNG.
        assertEquals(7, ((BufferedImage) resources.getImage("testmarker")).getWidth());
        String path = new File(ResourcesTest.class.getResource("testmarker.png").toURI()).getPath();
        // The owner here has no PNG beside it, so success shows that a plain file path is
        // resolved.
        assertNotNull(ResourceFactory.get(NoBundle.class).getImage(path));
        assertNull(resources.getImage("nosuchimage"));
    }
}
