/*
 * Runs a complete save of text data in its constructor: it shows a chooser limited to the given
 * filters, adds the chosen filter's extension to the file name, then writes through a
 * WriteTextable in that filter's FileFormat, or first asks before replacing an existing file. To
 * keep the typed name's extension in step with the chosen filter, it preselects a random
 * placeholder name, finds the chooser's text field that shows it, and listens for filter changes.
 * The chooser's filters are cast to SaveFileFilter throughout, so every filter passed in must be
 * one. getSavedPath reports the directory of the last approved file.
 */
package com.melsato.analysis.gui.util;

import com.melsato.FileUtilsImpl;
import com.melsato.analysis.FileFormat;
import com.melsato.analysis.WriteTextable;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveTextDialog implements SaveDialogPath {

	private final Log log = LogFactory.getLog(getClass());

	private final Resources resources = ResourceFactory.get(getClass());

	private static final Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);

	private final Component parentComponent;
	private final String comment;
	private final String title;
	private final String[] locComments;
	private final boolean prependHeader;
	private final WriteTextable textable;
	private final List<FileFilter>fileFilters;
	
	/**
	 * Replaced by the constructor argument, then by the parent of each approved file; RetryAction
	 * reopens in whatever it holds then.
	 */
	private String savePath = ".";
	
	/**
	 * Extensions the FASTA filter accepts; ".fna" is the one added to names.
	 */
	public static final Set<String> FASTA_SET = new HashSet<String>(
			Arrays.asList(".fna",".fsa",".fa",".fas",".fasta"));
	
	/**
	 * Ready-made filters for callers; each pairs a default extension with the FileFormat that
	 * saveFile hands to the writer.
	 */
	public static final FileFilter TSV_FILE_FILTER =
			new SaveFileFilter("Text (Tab delimited)", ".txt", FileFormat.TSV);
	public static final FileFilter CSV_FILE_FILTER =
			new SaveFileFilter("CSV (Comma delimited)", ".csv", FileFormat.CSV);
	public static final FileFilter FASTA_FILE_FILTER =
			new SaveFileFilter("FASTA files", ".fna", FASTA_SET, FileFormat.PlainText);
	// random placeholder file name used to locate the chooser's file name text field
	final String textFieldKey = "K"+Math.random();

	/**
	 * Shows the chooser and finishes the save before returning. fileFilters must not be null, and
	 * suggestedFileName must not be null when filters are given.
	 */
	public SaveTextDialog(Component parentComponent,
			String prompt,
			boolean prependHeader,
			String comment, String title, String[] locComments,
			String suggestedFileName,
			String savePath,
			List<FileFilter>fileFilters,
			WriteTextable callbackTarget) {

		log.info("SaveTextDialog()");
		this.prependHeader = prependHeader;
		this.comment = comment;
		this.title = title;
		this.locComments = locComments;
		this.parentComponent = parentComponent;
		this.savePath = savePath;
		this.fileFilters = fileFilters;
		this.textable = callbackTarget;

		// Use our modified FileChooser
		UIManager.put("FileChooser.readOnly", Boolean.FALSE);
		JFileChooser dirChooser = new IconFileChooserHack(this.savePath);

		dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		dirChooser.setDialogTitle(prompt);
		// With the catch-all filter off, the current filter always comes from the supplied list,
		// which the SaveFileFilter casts rely on.
		dirChooser.setAcceptAllFileFilterUsed(false);

		for (FileFilter ff : fileFilters)
			dirChooser.addChoosableFileFilter(ff);

		String fileName = suggestedFileName;
		boolean kludge = true;
		if (kludge) {
			// add the extension of the current FileFilter to the suggested name
			if (! fileFilters.isEmpty()) {
				SaveFileFilter ff = (SaveFileFilter) dirChooser.getFileFilter();
				String ext = ff.getDefaultFileExt();
				// Only the default extension counts here: "report" becomes "report.txt" and
				// "Report.TXT" is kept, but with the FASTA filter "reads.fa" becomes
				// "reads.fa.fna".
				if (! fileName.toLowerCase().endsWith(ext))
					fileName += ext;
			}
		}
		if (kludge) {
			// select a placeholder file so the file name text field can be found,
			// then keep its extension in step with the selected FileFilter
			File opFile = new File(textFieldKey);
			dirChooser.setSelectedFile(opFile);
			kludgeUserTextField(dirChooser);
		}

		File opFile = new File(this.savePath+File.separator+ fileName);
		dirChooser.setSelectedFile(opFile);
		String approveButtonText = null;
		// A null text leaves the SAVE_DIALOG type and its approve button in place.
		int result = dirChooser.showDialog(this.parentComponent, approveButtonText);
		// managed not to type "Cancel"
		if (result == JFileChooser.APPROVE_OPTION) {
			// This File not only may not be file.txt, it may not be on disk yet
			SaveFileFilter ff = (SaveFileFilter) dirChooser.getFileFilter();
			String ext = ff.getDefaultFileExt();
			opFile = dirChooser.getSelectedFile();
			// Extension check ignores case and takes every extension the filter accepts, so
			// "DATA.TXT" and, with the FASTA filter, "reads.fa" are kept as is.
			if (! ff.accept(opFile))
				opFile = new File(opFile.getAbsoluteFile()+ext);
			// Set before any replace prompt, so a later No reopens in this directory.
			this.savePath = opFile.getParent();
			if (opFile.exists()) {
				// Passes the name with its extension already added, so a retry starts from that
				// name.
				onExists(ff, opFile, prompt, fileName);
			}
			else {
				saveFile(ff, opFile);
			}
		}
	}

	/**
	 * The title falls back to "Replace?" when the resource has none. Yes saves with the chosen
	 * filter; No reopens the whole dialog.
	 */
	protected void onExists(SaveFileFilter ff,
			File opFile,
			String prompt,
			String suggestedFileName) {
		String promptTitle = resources.getString("CONFIRM_REPLACE_TITLE");
		if (promptTitle==null)
			promptTitle = "Replace?";

		JLabel label = new JLabel(resources.getString("CONFIRM_REPLACE_PROMPT")+" \""+opFile.getName()+"\"?");
		Frame f = JOptionPane.getFrameForComponent(parentComponent);
		BasicDialog confirmReplace = new BasicDialog(f, promptTitle, label, true);
		confirmReplace.addButton(new ConfirmAction(ff, opFile));
		confirmReplace.addButton(new RetryAction(prompt, suggestedFileName));
		confirmReplace.showIt(0);
	}

	/**
	 * Does nothing if no text field shows the placeholder. On each filter change, a trailing old
	 * extension is swapped for the new one, checked without regard to case: "report.txt" going
	 * from TSV to CSV gives "report.csv", while "report.dat" gives "report.dat.csv".
	 */
	protected void kludgeUserTextField(final Component whole) {
		final JTextField userTF = findTextField(whole, textFieldKey);
		if (userTF==null)
			return;
		whole.addPropertyChangeListener(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("fileFilterChanged" .equals(evt.getPropertyName())) {
					SaveFileFilter oldFileF = (SaveFileFilter)evt.getOldValue();
					SaveFileFilter newFileF = (SaveFileFilter)evt.getNewValue();
					String newExt = newFileF.getDefaultFileExt();
					String oldExt = oldFileF.getDefaultFileExt();
					String utext = userTF.getText();
					if (utext.toLowerCase().endsWith(oldExt)) {
						int len = utext.length()-oldExt.length();
						utext = utext.substring(0, len);
						utext+=newExt;
					}
					if (!utext.toLowerCase().endsWith(newExt))
						utext+=newExt;
					userTF.setText(utext);
				}
			}
		});
	}

	/**
	 * Returns the first text field in the component tree whose text equals key exactly, or null if
	 * none matches.
	 */
	static JTextField findTextField(Component parent, String key) {
		List<JComponent>list = new ArrayList<JComponent>();
		findComponents(parent, JTextField.class, list);
		if (!list.isEmpty()) {
			for (JComponent jc : list) {
				if (jc instanceof JTextField) {
					JTextField jtf = (JTextField)jc;
					if (jtf.getText().equals(key))
						return jtf;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search that adds each matching component without searching inside it, and only
	 * descends into JComponent children. The boolean result only reports whether parent itself
	 * matched.
	 */
	private static boolean findComponents(Component parent, Class jcType, List<JComponent>list) {
		if (jcType.isAssignableFrom(parent.getClass())) {
			list.add((JComponent)parent);
			return true;
		}
		if (! (parent instanceof Container))
			return false;
		Container hasKids = (Container)parent;
		Component comps[] = hasKids.getComponents();
		for (Component cx : comps) {
			if (cx instanceof JComponent)
				findComponents(cx, jcType, list);
		}
		return false;
	}

	/**
	 * The directory of the last approved file, or the path passed to the constructor if none was
	 * approved.
	 */
	@Override
	public String getSavedPath() {
		return savePath;
	}
	/**
	 * Saves to the file and filter that were in effect when the replace prompt opened.
	 */
	class ConfirmAction extends AbstractAction {
		private final File opFile;
		private final SaveFileFilter fileFilter;
		
		ConfirmAction(SaveFileFilter fileFilter, File opFile) {
			super(RESOURCES_COMMON.getString("YES"));
			this.fileFilter = fileFilter;
			this.opFile = opFile;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			SaveTextDialog.this.saveFile(fileFilter, opFile);
		}
	}
	
	/**
	 * Rebuilds the dialog with every original setting, but starts in the current savePath.
	 */
	class RetryAction extends AbstractAction {
		private final String prompt;
		private final String suggestedFileName;
	
		RetryAction(String prompt, String suggestedFileName) {
			super(RESOURCES_COMMON.getString("NO"));
			this.prompt = prompt;
			this.suggestedFileName = suggestedFileName;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			new SaveTextDialog(parentComponent,
					prompt,
					prependHeader, comment, title,
					locComments, suggestedFileName,
					savePath,
					fileFilters, textable);
		}
	}

	/**
	 * When the header is on, the list holds comment, then title with the date, then each local
	 * comment, then an empty line; otherwise it is empty. locComments must not be null when the
	 * header is on. Only IOException is caught and shown, other exceptions propagate, and the
	 * writer is closed in every case.
	 */
	protected void saveFile(SaveFileFilter ff, File opFile) {
		PrintWriter opw = null;
		try {
			opw = new PrintWriter(new FileWriter(opFile), true);

			List<String>header = new ArrayList<String>(4);
			if (prependHeader) {
				header.add(comment);
				header.add(title+", "+ new Date().toString());
				header.addAll(Arrays.asList(locComments));
				header.add("");
			}
			FileFormat format = ff.getFileFormat();

			textable.write(opw, format, header);
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			if (opw.checkError())
				throw new IOException("Error writing " + opFile);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parentComponent, e.toString(), "Save failed",
					JOptionPane.ERROR_MESSAGE);
		}
		finally {
			new FileUtilsImpl().close(opw);
		}
	}

}
