package com.melsato.collections.registry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The output formats a save dialog offers, one file chooser filter per plugin.
 */
public class FileFilterPluginRegistry
{
    private final List<FileFilterPlugin> plugins;

    public FileFilterPluginRegistry(List<FileFilterPlugin> plugins)
    {
        // Copied, so later changes to the caller's list do not change the offered filters or their
        // order.
        this.plugins = new ArrayList<>(plugins);
    }

    /**
     * Replaces the chooser's accept-all filter with one filter per plugin; the first plugin is
     * selected. The chooser's directory and file are set by the caller, so savePath,
     * suggestedFileName and prompt are not used here.
     */
    public void addPluginsTo(JFileChooser fc, String savePath, String suggestedFileName, String prompt)
    {
        // Without this the chooser also offers its accept-all filter, which getOutputType would
        // map to the first plugin.
        fc.setAcceptAllFileFilterUsed(false);
        for (FileFilterPlugin plugin : plugins)
        {
            fc.addChoosableFileFilter(plugin);
        }
        if (!plugins.isEmpty())
        {
            fc.setFileFilter(plugins.get(0));
        }
    }

    /**
     * Hook run when the user approves the chooser, before the output type is read. Does nothing:
     * the save dialogs set the target file and write the data themselves.
     */
    public void onApproveOption(JFileChooser fc, Object callbackTarget)
    {
    }

    /**
     * The plugin of the chooser's selected filter. A filter that is no plugin (e.g. a pattern
     * typed as the file name) gives the first plugin.
     */
    public FileFilterPlugin getOutputType(FileFilter selected)
    {
        for (FileFilterPlugin plugin : plugins)
        {
            // Identity test: only the plugin instances themselves match, not equal filters.
            if (plugin == selected)
            {
                return plugin;
            }
        }
        // Needs at least one plugin; on an empty list get(0) throws IndexOutOfBoundsException.
        return plugins.get(0);
    }
}
