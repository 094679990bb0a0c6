package com.melsato.collections.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class FileFilterPluginRegistryTest
{
    private static FileFilterPlugin plugin(String type, String... extensions)
    {
        return new FileFilterPlugin(type, extensions[0], new LinkedHashSet<>(Arrays.asList(extensions)))
        {
            public void execute(Writer w)
            {
            }
        };
    }

    @Test
    public void selectedChooserFilterMapsBackToItsPlugin()
    {
        FileFilterPlugin tsv = plugin("TSV", ".txt");
        FileFilterPlugin csv = plugin("CSV", ".csv", ".txt");
        FileFilterPluginRegistry registry = new FileFilterPluginRegistry(Arrays.asList(tsv, csv));
        JFileChooser fc = new JFileChooser();

        registry.addPluginsTo(fc, null, "out", "Save");

        assertArrayEquals(new FileFilter[] {tsv, csv}, fc.getChoosableFileFilters());
        assertSame(tsv, registry.getOutputType(fc.getFileFilter()));
        fc.setFileFilter(csv);
        assertSame(csv, registry.getOutputType(fc.getFileFilter()));
        assertSame(tsv, registry.getOutputType(fc.getAcceptAllFileFilter()));
    }

    @Test
    public void acceptableExtensionsIgnoreCase()
    {
        FileFilterPlugin csv = plugin("CSV", ".csv", ".txt");
        assertTrue(csv.hasAcceptableFileExtention(new File("data.TXT")));
        assertTrue(csv.hasAcceptableFileExtention(new File("data.csv")));
        assertFalse(csv.hasAcceptableFileExtention(new File("data.xls")));
    }
}
