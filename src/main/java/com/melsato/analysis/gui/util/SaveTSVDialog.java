/*
 * Lets the user pick a file in a save chooser and writes tab-separated data from a WriteTSVable
 * into it, optionally after a header. The first constructor only builds the chooser, starting in
 * the directory stored under "app.save.text.dir" with the suggested name preselected; showDialog
 * then runs it, fixes the extension through the optional plugin registry, stores the chosen
 * directory back and either writes at once with doIt or asks through onExists. The six-argument
 * constructor does all of this as soon as it is called. The static savePath is shared by every
 * instance.
 */
package com.melsato.analysis.gui.util;

import com.melsato.Configuration;
import com.melsato.analysis.WriteTSVable;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveTSVDialog {
	private final Log log = LogFactory.getLog(getClass());

	private final static Resources RESOURCES = ResourceFactory.get(SaveTSVDialog.class);
	private final static Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);
	
	/**
	 * Parent for the chooser and the replace prompt; protected so overriding methods can reach it.
	 */
	protected Component cparent;
	private IconFileChooserHack dirChooser;
	/**
	 * Stays false unless setPrependHeader is called; doIt reads it to decide whether to write the
	 * header block.
	 */
	private boolean prependHeader = false;
	private String comment;
	private String[] localComments;
	private FileFilterPluginRegistry pluginRegistry;
	private WriteTSVable callbackTarget;
	private String prompt;
	private String suggestedFileName;

	/**
	 * The user's home directory, or an empty string when the property is not set.
	 */
	final static String defSaveDirPath = System.getProperty("user.home") == null ? "" : System.getProperty("user.home");
	/**
	 * Shared by all instances: each constructor overwrites it with the configured directory, and
	 * showDialog sets it to the parent of the chosen file.
	 */
	static String savePath = defSaveDirPath;
	static final String saveDirKey = "SaveXXXDialog.saveDir";
	
	/**
	 * Builds and sizes the chooser without showing it; call showDialog afterwards. With a registry
	 * the plugins are added and the approve button reads "Save", otherwise it gets the localized
	 * OK text.
	 */
	public SaveTSVDialog(Component cparent, FileFilterPluginRegistry pluginRegistry, String prompt,
			String suggestedFileName, WriteTSVable callbackTarget) {
		this.cparent = cparent;
		this.pluginRegistry = pluginRegistry;
		this.prompt = prompt;
		this.suggestedFileName = suggestedFileName;
		this.callbackTarget = callbackTarget;
		
		savePath = Configuration.getSingleton().getItem("app.save.text.dir");
		
		// Use our modified FileChooser
		UIManager.put("FileChooser.readOnly", Boolean.FALSE);
		dirChooser = new IconFileChooserHack(savePath);
		
		dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		dirChooser.setDialogTitle(prompt);
		
		// Preselecting savePath plus the suggested name makes the chooser open in that directory
		// with the name already filled in.
		File opFile = new File(savePath+"/"+suggestedFileName);
		dirChooser.setSelectedFile(opFile);
		
		if (null != pluginRegistry)
			pluginRegistry.addPluginsTo(dirChooser, savePath, suggestedFileName, prompt);
		Geometry.dialogSize(dirChooser);
		
		if (null != pluginRegistry) {
			String save = "Save";
			dirChooser.setApproveButtonText(save);
			dirChooser.setApproveButtonMnemonic(save.charAt(0));
		}
		else {
			dirChooser.setApproveButtonText(RESOURCES_COMMON.getString("OK"));
			dirChooser.setApproveButtonMnemonic(RESOURCES_COMMON.getString("OK").charAt(0));
		}
	}
	
	/**
	 * Turns the header on for this instance; there is no call that turns it off again.
	 */
	public void setPrependHeader(String comment, String[] localComments) {
		this.prependHeader = true;
		this.comment = comment;
		this.localComments = localComments;
	}
	
	public void showDialog() {
		// Passing null keeps the approve text set in the constructor; the call blocks until the
		// chooser closes.
		int result = dirChooser.showDialog(cparent, null);
		// managed not to type "Cancel"
		if (result == JFileChooser.APPROVE_OPTION) {
			// This file not only may not be file.txt, it may not be on disk yet
			File opFile = dirChooser.getSelectedFile();
			log.info("opFile:"+opFile);
			
			// do the following if and _only if_ the plugin registry is not null
			if (null != pluginRegistry) {
				// The registry sees the approval first, then supplies the plugin for the selected
				// filter; a name without an accepted extension gets the plugin's preferred one
				// appended.
				pluginRegistry.onApproveOption(dirChooser, callbackTarget);
				FileFilterPlugin ffp = pluginRegistry.getOutputType(dirChooser.getFileFilter());
				
				if (!ffp.hasAcceptableFileExtention(opFile)) { 
					opFile = new File(opFile.getAbsolutePath()+ffp.getPreferredFileExtension());
				}
				ffp.setTargetOutputFile(opFile);
			}
			
			log.info("final opFile:"+opFile);
			// Storing the directory here means the next dialog opens where this file went, even if
			// the user then declines to replace it.
			savePath = opFile.getParent();
			Configuration.getSingleton().saveItem("app.save.text.dir", savePath);
			// An existing file is not written until the user answers the replace prompt.
			if (opFile.exists()) {
				onExists(pluginRegistry, prependHeader, opFile, prompt, comment, suggestedFileName, callbackTarget);
			}
			else {
				doIt(dirChooser, prependHeader, opFile, comment, callbackTarget);
			}
		}
	}

	/**
	 * No plugin registry, the header always on, and the chooser shown right away, so constructing
	 * the object runs the whole save.
	 */
	public SaveTSVDialog(Component cparent, String prompt, String comment, String[] locComments, String suggestedFileName, WriteTSVable callbackTarget) {
		this(cparent, null, prompt, suggestedFileName, callbackTarget);
		this.setPrependHeader(comment, locComments);
		this.showDialog();
	}

	/**
	 * Protected to allow subclassing.
	 * @param pluginRegistry
	 * @param prependHeader
	 * @param opFile
	 * @param prompt
	 * @param comment
	 * @param suggestedFileName
	 * @param callbackTarget
	 */
	protected void onExists(FileFilterPluginRegistry pluginRegistry, boolean prependHeader, File opFile,
			String prompt, String comment,
			String suggestedFileName, WriteTSVable callbackTarget) {
		// Yes writes with the values captured here; No opens a fresh dialog with the same settings
		// so the user can choose again. The header lines come from this instance's localComments
		// field, not from a parameter.
		JLabel label = new JLabel(RESOURCES.getString("CONFIRM_REPLACE_PROMPT")+" \""+opFile.getName()+"\"?");
		Frame frame = JOptionPane.getFrameForComponent(cparent);
		BasicDialog confirmReplace = new BasicDialog(frame, RESOURCES.getString("CONFIRM_REPLACE_TITLE"), label, true);
		confirmReplace.addButton(new ConfirmAction(prependHeader, opFile, comment, callbackTarget));
		confirmReplace.addButton(new RetryAction(cparent, pluginRegistry, prependHeader, prompt, comment, localComments, suggestedFileName, callbackTarget));
		confirmReplace.showIt(0);
	}
	
	/**
	 * The FileWriter replaces any existing content. With the header on, the order is comment (if
	 * not null), current date, each local comment, then a blank line, and only after that the
	 * callback's data. Any exception is logged and shown relative to childComponent, and the
	 * writer is always closed.
	 */
	protected void doIt(Component childComponent, boolean prependHeader, File opFile, String comment, WriteTSVable callbackTarget) {
		PrintWriter opw = null;
		try {
			opw = new PrintWriter(new FileWriter(opFile), true);
			if (prependHeader) {
				if (comment!=null) 
					opw.println(comment);
				opw.println(new Date().toString());
				if (localComments != null)
					for (String locComment : localComments)
						opw.println(locComment);
				opw.println();
			}
			callbackTarget.writeTSV(opw);
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			if (opw.checkError())
				throw new IOException("Error writing " + opFile);
		} catch (Exception e) {
			log.error(e);
			JOptionPane.showMessageDialog(childComponent, e.toString(), "Save failed",
					JOptionPane.ERROR_MESSAGE);
		}
		finally {
			if (null != opw)
				opw.close();
		}
	}
	
	/**
	 * Writes to the already confirmed file; the button that fired the event becomes the parent of
	 * any error dialog.
	 */
	class ConfirmAction extends AbstractAction {
		private final boolean prependHeader;
		private final File opFile;
		private final String comment;
		private final WriteTSVable callbackTarget;
		
		public ConfirmAction(boolean prependHeader, File opFile, String comment, WriteTSVable callbackTarget) {
			super(RESOURCES_COMMON.getString("YES"));
			this.prependHeader = prependHeader;
			this.opFile = opFile;
			this.comment = comment;
			this.callbackTarget = callbackTarget;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			doIt((Component)e.getSource(), prependHeader, opFile, comment, callbackTarget);
		}
	}
	/**
	 * Starts over with a new chooser that has the same registry, prompt, suggested name and header
	 * text.
	 */
	class RetryAction extends AbstractAction {
		private final FileFilterPluginRegistry pluginRegistry;
		private final boolean prependHeader;
		private final String prompt;
		private final String comment;
		private final String suggestedFileName;
		private final WriteTSVable callbackTarget;
		private final String[] locComments;
		private final Component cparent;
	
		public RetryAction(Component cparent, FileFilterPluginRegistry pluginRegistry, boolean prependHeader, String prompt, String comment, String[] locComments, String suggestedFileName, WriteTSVable callbackTarget) {
			super(RESOURCES_COMMON.getString("NO"));
			this.cparent = cparent;
			this.pluginRegistry = pluginRegistry;
			this.prependHeader = prependHeader;
			this.locComments = locComments;
			this.prompt = prompt;
			this.comment = comment;
			this.suggestedFileName = suggestedFileName;
			this.callbackTarget = callbackTarget;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			SaveTSVDialog dlg = new SaveTSVDialog(cparent, pluginRegistry, prompt, suggestedFileName, callbackTarget);
			dlg.setPrependHeader(comment, locComments);
			dlg.showDialog();
		}
	}
}
