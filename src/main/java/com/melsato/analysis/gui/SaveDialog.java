/*
 * Shows a save file chooser, works out the final output file and format, and passes the actual
 * writing to a Writable callback. The constructor reads the last-used directory from the
 * configuration, preselects the suggested file name, and lets the optional plugin registry add its
 * filters. showDialog applies the chosen plugin's extension rule, stores the new directory, and
 * writes at once or first asks before replacing an existing file. Declining opens a new SaveDialog
 * with the same settings and header. Static helpers build a default registry of three text formats
 * and map a plugin back to a FileFormat.
 */
package com.melsato.analysis.gui;

import com.melsato.Configuration;
import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.BasicDialog;
import com.melsato.collections.registry.FileFilterPlugin;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Save Dialog.
 */
public class SaveDialog {
    
    /**
     * Keyed by the runtime class, so a subclass logs under its own name.
     */
    private final Log log = LogFactory.getLog(getClass());

    private static final Resources RESOURCES = ResourceFactory.get(SaveDialog.class);
    private static final Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);

    private Component cparent;
    private IconFileChooserHack dirChooser;
    
    private List<String> header;
    private FileFilterPluginRegistry pluginRegistry;
    
    private Writable callbackTarget;
    private String prompt;
    private String suggestedFileName;

    /**
     * Falls back to an empty path when the user.home property is unset.
     */
    static final String defSaveDirPath = 
            (System.getProperty("user.home") == null) ? "" : System.getProperty("user.home");
    
    /**
     * This default is always replaced in the constructor by the configured directory.
     */
    private String savePath = defSaveDirPath;
    
    /**
     * These names act as keys: getFileFormat compares plugin type strings against these exact
     * values, so changing one breaks that mapping.
     */
    public static String TSV_FORMAT = "Text (Tab delimited)";
    public static String CSV_FORMAT = "CSV (Comma delimited)";
    public static String PLAIN_TEXT_FORMAT = "Plain Text";
    
    public static String TSV_preferredFileExtension = ".txt";
    /**
     * LinkedHashSet keeps insertion order, so the preferred extension stays first.
     */
    public static LinkedHashSet<String> TSV_acceptableFileExtensions = 
                new LinkedHashSet<String>(Arrays.asList( new String[] { TSV_preferredFileExtension } ));    
    
    public static String CSV_preferredFileExtension = ".csv";
    /**
     * CSV also accepts .txt, so "x.txt" saved as CSV keeps its name while "x.dat" becomes
     * "x.dat.csv".
     */
    public static LinkedHashSet<String> CSV_acceptableFileExtensions = 
                new LinkedHashSet<String>(Arrays.asList( new String[] { CSV_preferredFileExtension, ".txt" } ));
    
    public static String PLAIN_preferredFileExtension = ".txt";
    public static LinkedHashSet<String> PLAIN_acceptableFileExtensions = 
                new LinkedHashSet<String>(Arrays.asList( new String[] { PLAIN_preferredFileExtension } ));
    
    //-------------------------------------------------- Ctors

    public SaveDialog(
            Component cparent, 
            FileFilterPluginRegistry pluginRegistry, 
            String prompt, 
            String suggestedFileName,
            Writable callbackTarget) {
        
        this.cparent = cparent;
        this.pluginRegistry = pluginRegistry;
        this.prompt = prompt;
        this.suggestedFileName = suggestedFileName;
        this.callbackTarget = callbackTarget;
        
        savePath = Configuration.getSingleton().getItem("app.save.text.dir");
        
        // This is a global UIManager setting made before the chooser is built, so it affects
        // choosers created afterwards as well.
        UIManager.put("FileChooser.readOnly", Boolean.FALSE);
        dirChooser = new IconFileChooserHack(savePath);
        
        dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        dirChooser.setDialogTitle(prompt);

        // Pre-fills the chooser; with savePath "/tmp" and name "data.csv" it selects
        // /tmp/data.csv.
        File opFile = new File(savePath + "/" + suggestedFileName);
        dirChooser.setSelectedFile(opFile);    

        // The registry is optional; without it no filters are added and showDialog leaves ffp null
        // and skips the extension logic.
        if (null != pluginRegistry) {
            // register FileFilterPlugin instances...
            pluginRegistry.addPluginsTo(dirChooser, savePath, suggestedFileName, prompt);
        }
    }

    //-------------------------------------------------- UI helpers
    
    /**
     * "this.header" is automatically pre-pended to the file.  
     * Thus, the final file will look something like:
     * 
     *          header line 1
     *          header line 2
     *                          <-- blank spacer line
     *          body line 1
     *          etc.
     *                          <-- eof
     *                          
     * @param h
     */
    public void setPrependHeader(List<String> h) {
        // Stored as given; write injects it only when it is non-null and non-empty, and
        // RetryAction passes it on to the next dialog.
        header = h;
    }
    
    /**
     * Simple utility to auto-generate a 3-4 line header like so:
     * 
     *    fileTitle
     *    application name + ", date(new Date().toString())"
     *    dataLocation
     *
     *    <-- spacer line
     *    
     * @param fileTitle             the title of the file
     * @param application           the application name
     * @param dataLocation          the location of the data
     * @param spacerLine            true if a spacer line is desired
     */
    public void createDefaultHeader(
            String fileTitle,
            String application,
            String dataLocation,
            boolean spacerLine) {
        
        List<String> h = new ArrayList<String>();
        h.add(fileTitle);
        // The timestamp is taken when the header is built, not when the file is written.
        h.add(application + ", " + new Date().toString());
        h.add(dataLocation);
        if (spacerLine) {
            // The spacer holds two spaces, not an empty string.
            h.add("  ");
        }
        
        header = h;
    }
    
    //-------------------------------------------------- dialog handling
    
    public void showDialog()
    {
        // Defaults to overwriting rather than appending.
        showDialog(false);
    }

    public void showDialog(boolean append) {
        int result = dirChooser.showDialog(cparent, null);

        // Cancel or any other result ends here without writing or saving the directory.
        if (result == JFileChooser.APPROVE_OPTION) {

            File opFile = dirChooser.getSelectedFile();
            
            log.info("opFile:" + opFile);

            //------------- perform approve ops...
            FileFilterPlugin ffp = null;
            if (null != pluginRegistry) {
                pluginRegistry.onApproveOption(dirChooser, callbackTarget);
                
                // The plugin is chosen from the filter that is active when the user approves, not
                // from the file name typed.
                ffp = pluginRegistry.getOutputType(dirChooser.getFileFilter());

                // Example: typing "report" with the CSV filter gives "report.csv", while
                // "report.txt" is kept because .txt is acceptable for CSV.
                if (!ffp.hasAcceptableFileExtention(opFile)) {
                    opFile = new File(opFile.getAbsolutePath() + ffp.getPreferredFileExtension());
                }
                ffp.setTargetOutputFile(opFile);
            }
            //------------- end perform approve ops...
            
            //==============================================================
            log.info("final opFile:" + opFile);
            //==============================================================

            savePath = opFile.getParent();
            
            // Saved before the existence check, so the directory is remembered even if the user
            // then declines to replace the file.
            Configuration.getSingleton().saveItem("app.save.text.dir", savePath);
            
            // The replace confirmation appears for an existing file even when append is true.
            if (opFile.exists()) {
                onExists(pluginRegistry, opFile, ffp, prompt, suggestedFileName, append, callbackTarget);
            }
            else {
                write(dirChooser, opFile, ffp, append, callbackTarget);
            }
        }
    }

    protected void onExists(
            FileFilterPluginRegistry pluginRegistry,
            File opFile, 
            FileFilterPlugin ffp, 
            String prompt, 
            String suggestedFileName,
            boolean append,
            Writable callbackTarget) {
        
        JLabel label = new JLabel(RESOURCES.getString("CONFIRM_REPLACE_PROMPT") + " \"" + opFile.getName() + "\"?");
        
        Frame frame = JOptionPane.getFrameForComponent(cparent);
        
        BasicDialog confirmReplace = 
                        new BasicDialog(frame, RESOURCES.getString("CONFIRM_REPLACE_TITLE"), label, true);
        
        // "Yes" writes to the same file with the same plugin; "No" reopens the chooser through a
        // new dialog.
        confirmReplace.addButton(new ConfirmAction(opFile, ffp, append, callbackTarget));
        
        confirmReplace.addButton(new RetryAction(cparent, pluginRegistry, prompt, suggestedFileName, append, callbackTarget));

        confirmReplace.showIt(0);
    }

    /**
     * Use callbackTarget to write data to the file.
     * @param childComponent
     * @param opFile
     * @param ffp
     * @param callbackTarget
     */
    protected void write(Component childComponent, File opFile, FileFilterPlugin ffp, boolean append, Writable callbackTarget)
    {
        // Starts as null so the finally block can tell whether the wrapper was ever opened.
        Writable.PrintWriterWrapper opw = null;

        try {
            opw =
                new Writable.PrintWriterWrapper(opFile, append, true);
            
            Writable.InjectableParameters ip;
            // With a header, InjectHeader carries it to the callback; otherwise plain parameters
            // are passed. ffp is null when there is no registry.
            if (header != null && header.size() > 0) {
                ip = new Writable.InjectHeader(opw, ffp, header);
            }
            else {
                ip = new Writable.InjectableParameters(opw, ffp);
            }
            
            callbackTarget.write(ip);
        }
        catch ( FileNotFoundException e ) {
            log.error(e);
            String errorString = e.toString();
            // Strips everything up to the exception name, so "java.io.FileNotFoundException: /x/y
            // (Permission denied)" is shown as "/x/y (Permission denied)".
            JOptionPane.showMessageDialog(childComponent,
                    errorString
                            .replaceFirst("^.*FileNotFoundException: ", ""),
                    "Save failed", JOptionPane.ERROR_MESSAGE);
        }
        catch ( IOException e ) {
            // FileNotFoundException is a subclass of IOException and is caught above, so this
            // handles the remaining I/O failures.
            log.error(e);
            String errorString = e.toString();
            JOptionPane.showMessageDialog(childComponent,
                    errorString
                            .replaceFirst("^.*IOException: ", ""),
                    "Save failed", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            // Closes the wrapper on success and on failure alike.
            if (null != opw) {
                opw.close();
            }
        }
    }
    
    //==========================================================
    //==========================================================
    //==========================================================
    
    class ConfirmAction
        extends AbstractAction
    {
        /**
         * Holds the file and plugin chosen in showDialog, so a confirmed replace writes exactly
         * that file with the same format.
         */
        private final File opFile;
        private final Writable callbackTarget;
        private final FileFilterPlugin ffp;
        private boolean append = false;
        
        public ConfirmAction(
                File opFile, 
                FileFilterPlugin ffp, 
                boolean append, 
                Writable callbackTarget) {
            
            super(RESOURCES_COMMON.getString("YES"));
            
            this.opFile = opFile;
            this.callbackTarget = callbackTarget;
            this.ffp = ffp;
            this.append = append;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The button that fired becomes the parent of any error dialog.
            write((Component) e.getSource(), opFile, ffp, append, callbackTarget);
        }
    }
    
    //==========================================================
    
    class RetryAction
        extends AbstractAction
    {
        /**
         * Keeps the original constructor arguments rather than the chooser state, so the retry
         * starts from the suggested name again.
         */
        private final FileFilterPluginRegistry pluginRegistry;
        private final String prompt;
        private final String suggestedFileName;
        private final Writable callbackTarget;
        private final Component cparent;
        private boolean append = false;
        
        public RetryAction(
                Component cparent, 
                FileFilterPluginRegistry pluginRegistry,
                String prompt,
                String suggestedFileName,
                boolean append,
                Writable callbackTarget) {
            
            super(RESOURCES_COMMON.getString("NO"));
            
            this.cparent = cparent;
            this.pluginRegistry = pluginRegistry;
            this.prompt = prompt;
            this.suggestedFileName = suggestedFileName;
            this.callbackTarget = callbackTarget;
            this.append = append;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // The new dialog reads the directory that showDialog just saved, so the chooser
            // reopens in the same folder.
            SaveDialog dlg = 
                    new SaveDialog(
                            cparent, 
                            pluginRegistry, 
                            prompt, 
                            suggestedFileName, 
                            callbackTarget);

            // pass the header on to the new dialog
            dlg.setPrependHeader(SaveDialog.this.header);
            // The append choice carries over to the retried save.
            dlg.showDialog(append);
        }
    }
    
    //==========================================================
    
    public static FileFilterPluginRegistry createDefaultTextFileFilterPluginRegistry() {
        
        // /////////////////////////////////////////////////
        // File format registry...
        
        List<FileFilterPlugin> ffpList = new ArrayList<FileFilterPlugin>();

        // The plugins' execute bodies are empty; the Writable callback does the real output, and
        // the plugins only supply names and extension rules.
        FileFilterPlugin ffpTSV = 
            new FileFilterPlugin(TSV_FORMAT, TSV_preferredFileExtension, TSV_acceptableFileExtensions) {
                public void execute(Writer object) {
                }
            }
        ;

        FileFilterPlugin ffpCSV = 
                new FileFilterPlugin(CSV_FORMAT, CSV_preferredFileExtension, CSV_acceptableFileExtensions) {
                    public void execute(Writer object) {
                    }
                }
            ;

            FileFilterPlugin ffpPlainText = 
                new FileFilterPlugin(PLAIN_TEXT_FORMAT, PLAIN_preferredFileExtension, PLAIN_acceptableFileExtensions) {
                    public void execute(Writer object) {
                    }
                }
            ;             
        
        ffpList.add(ffpTSV);
        ffpList.add(ffpCSV);
        ffpList.add(ffpPlainText);
        
        FileFilterPluginRegistry pluginRegistry = 
            new FileFilterPluginRegistry(ffpList) {
                // A no-op, since showDialog calls onApproveOption and the callback target is
                // handled later through write.
                public void onApproveOption(
                        JFileChooser fileChooser, 
                        Object callbackTarget) {
                    // callbacks handled outside the plugin pattern...
                }
            };
            
        return pluginRegistry;
    }
    
    public static FileFormat getFileFormat(FileFilterPlugin ffp) {
        // CSV is the starting value, so an unrecognized type logs an error and still yields CSV.
        FileFormat format = FileFormat.CSV;
        if (ffp.getTypeAsStr().equals(CSV_FORMAT)) {
            format = FileFormat.CSV;
        }
        else
        if (ffp.getTypeAsStr().equals(TSV_FORMAT)) {
            format = FileFormat.TSV;
        }
        else
        if (ffp.getTypeAsStr().equals(PLAIN_TEXT_FORMAT)) {
            format = FileFormat.PlainText;
        }
        else {
            // default to CSV
            LogFactory.getLog(SaveDialog.class)
                .error("unknown ffp:" + ffp.getTypeAsStr());
        }
        return format;
    }
    
}
