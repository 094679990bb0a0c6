package com.melsato.analysis.gui.util;

import com.melsato.analysis.FileFormat;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Dialog asking for a file name and saving a component's picture to it as PNG.
 */
@SuppressWarnings({"HardCodedStringLiteral"})
public class SaveImageDialog implements SaveDialogPath {
    private static final Resources RESOURCES = ResourceFactory.get(SaveImageDialog.class);
    private static final Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);

    private String savePath = ".";

    // This filter is a public, mutable static shared by all users.
    public static SaveFileFilter PngFileFilter = new SaveFileFilter("PNG image file", ".png", FileFormat.PNG);
    private final List<SaveFileFilter> fileFilters;

    private final Component parent;

    public SaveImageDialog(Component cparent, String prompt, String suggestedFileName, String path,
                           List<SaveFileFilter> filters, Component callbackTarget) {
        savePath = path;
        fileFilters = filters;

        parent = cparent;
        // Lets the chooser create and rename entries.
        UIManager.put("FileChooser.readOnly", Boolean.FALSE);
        JFileChooser dirChooser = new IconFileChooserHack(savePath);
        dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        dirChooser.setDialogTitle(prompt);
        String fileName = suggestedFileName;
        // The suggested name gets the first filter's default extension unless it already ends with
        // it, ignoring case.
        if (filters.size() > 0) {
            SaveFileFilter ff = filters.get(0); // use first extension added
            String ext = ff.getDefaultFileExt();
            if (!fileName.toLowerCase().endsWith(ext)) {
                fileName += ext;
            }
        }
        // The dialog starts in savePath with the suggested name already filled in.
        File opFile = new File(savePath + File.separator + fileName);
        dirChooser.setSelectedFile(opFile);

        // The accept-all filter is turned off, so the cast of the chosen filter to SaveFileFilter
        // below stays valid.
        dirChooser.setAcceptAllFileFilterUsed(false);
        for (SaveFileFilter ff : filters) {
            dirChooser.addChoosableFileFilter(ff);
        }

        String approveButtonText = null; // no custom button text
        int result = dirChooser.showDialog(parent, approveButtonText);
        if (result == JFileChooser.APPROVE_OPTION) {
            opFile = dirChooser.getSelectedFile();
            SaveFileFilter ff = (SaveFileFilter) dirChooser.getFileFilter();
            String ext = ff.getDefaultFileExt();
            if (!opFile.getName().toLowerCase().endsWith(ext)) {
                // The selected filter's extension is added when the name lacks it, e.g. "plot"
                // becomes "plot.png".
                opFile = new File(opFile.getAbsoluteFile() + ext);
            }
            // The chosen directory is remembered so a retry opens there.
            savePath = opFile.getParent();
            if (opFile.exists()) {
                // When the file exists, the user confirms the replacement before anything is
                // written.
                onExists(ff, opFile, prompt, fileName, callbackTarget);
            } else {
                // Every format is written as PNG, whatever filter was chosen.
                saveFile(ff, dirChooser, opFile, callbackTarget, prompt);
            }
        }
    }

    /**
     * Called when user selects existing file to save.
     *
     * @param ff                Filter that was selected
     * @param opFile            File that was chosen
     * @param prompt            Prompt on the dialog
     * @param suggestedFileName Suggested filename if user declines to replace the file
     * @param callbackTarget    Component to save
     */
    protected void onExists(SaveFileFilter ff, File opFile, String prompt, String suggestedFileName,
                            Component callbackTarget) {
        JLabel label = new JLabel(RESOURCES.getString("CONFIRM_REPLACE_PROMPT") + " \"" + opFile.getName() + "\"?");

        Frame f = JOptionPane.getFrameForComponent(parent);
        BasicDialog confirmReplace =
                new BasicDialog(f, RESOURCES.getString("CONFIRM_REPLACE_TITLE"), label, true);

        confirmReplace.addButton(new ConfirmAction(ff, opFile, prompt, callbackTarget));
        confirmReplace.addButton(new RetryAction(prompt, suggestedFileName, callbackTarget));
        // The first button, Yes, is passed to showIt.
        confirmReplace.showIt(0);
    }

    /**
     * Save the request component to the supplied file.
     *
     * @param ff              File filter being used
     * @param componentParent Parent swing component
     * @param opFile          File to save to
     * @param component       Component to save
     * @param title           Title for error messages
     */
    protected void saveFile(SaveFileFilter ff, Component componentParent, File opFile, Object component, String title) {
        try {
            // The component must be a Component with a non-zero size, since a BufferedImage cannot
            // be created at 0x0; any failure is shown in an error dialog.
            Dimension size = ((Component) component).getSize();
            // create an image the size of the component
            BufferedImage rimage = new BufferedImage(size.width, size.height,
                    BufferedImage.TYPE_INT_RGB);
            ((Component) component).paint(rimage.getGraphics());
            PngJpegUtil.savePng(rimage, opFile);
            rimage.flush();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(componentParent, e.toString(), "Save failed",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Get the latest path saved to.
     *
     * @return the directory of the last chosen file
     */
    public String getSavedPath() {
        return savePath;
    }

    class ConfirmAction extends AbstractAction {
        private final File opFile;
        private final Component callbackTarget;
        private String prompt;
        private final SaveFileFilter fileFilter;

        public ConfirmAction(SaveFileFilter ff, File opFile, String prompt, Component callbackTarget) {
            super(RESOURCES_COMMON.getString("YES"));
            fileFilter = ff;
            this.prompt = prompt;
            this.opFile = opFile;
            this.callbackTarget = callbackTarget;
        }

        public void actionPerformed(ActionEvent e) {
            saveFile(fileFilter, (Component) e.getSource(), opFile, callbackTarget, prompt);
        }
    }

    class RetryAction extends AbstractAction {
        private final String prompt;
        private final String suggestedFileName;
        private final Component callbackTarget;

        public RetryAction(String prompt, String suggestedFileName, Component callbackTarget) {
            super(RESOURCES_COMMON.getString("NO"));
            this.prompt = prompt;
            this.suggestedFileName = suggestedFileName;
            this.callbackTarget = callbackTarget;
        }

        public void actionPerformed(ActionEvent e) {
            // Declining opens a new dialog with the current savePath, so it starts in the
            // directory just picked.
            new SaveImageDialog(callbackTarget, prompt, suggestedFileName,
                    savePath, fileFilters, callbackTarget);
        }
    }
}
