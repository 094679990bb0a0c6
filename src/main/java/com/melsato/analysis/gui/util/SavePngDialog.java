package com.melsato.analysis.gui.util;

import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.plot.GenericPlot;
import com.melsato.collections.registry.FileFilterPluginRegistry;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Saves a component's on-screen rendering as a PNG, reusing the TSV save chooser with no plugin
 * registry, so the approve button reads OK and no extension is appended.
 */
public class SavePngDialog extends SaveTSVDialog {
	private static final Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);
	private static final Resources RESOURCES = ResourceFactory.get(SaveTSVDialog.class);
	
	public SavePngDialog(String prompt, String suggestedFileName, Component component) {
		// The constructor chain opens the chooser immediately, so constructing this object runs
		// the whole save flow; the component is the dialog parent (cparent) and is what gets painted.
		super(component,
    			prompt,    // prompt is used as the title for the dialog
    			"",
    			new String[0],
    			suggestedFileName,
    			null
    			);
	}

	/**
	 * Paints the component into an image and saves it as PNG,
	 * with the GenericPlot snapshot flag set while painting.
	 */
	@Override
	protected void doIt(Component componentParent,
						boolean prependHeader,
						File opFile,
						String comment,
						WriteTSVable callbackTarget) {
		 // See setSnapshotFlag comments:
		GenericPlot.setSnapshotFlag(true);
		// Any failure is caught here, so the snapshot flag below is always reset on the normal
		// path; an Error thrown from painting would skip that reset.
		try {
			Dimension size = cparent.getSize();
			// A component that has not been laid out has zero width or height, and BufferedImage
			// rejects that; the catch below turns it into an error dialog.
			BufferedImage rimage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			
			cparent.paint(rimage.getGraphics ());
			PngJpegUtil.savePng(rimage, opFile);
 			rimage.flush();
		} catch (Exception e) {
			 JOptionPane.showMessageDialog(componentParent, e.toString(),
					 "Save PNG failed", JOptionPane.ERROR_MESSAGE);
		}
		// See setSnapshotFlag comments:
		GenericPlot.setSnapshotFlag(false);
	}
	
	/**
	 * Asks before replacing an existing file: Yes saves the PNG, No opens a new PNG save dialog.
	 */
	@Override
	protected void onExists(FileFilterPluginRegistry pluginRegistry, boolean prependHeader, File opFile,
			String prompt, String comment, String suggestedFileName, WriteTSVable callbackTarget) {
		JLabel label = new JLabel(RESOURCES.getString("CONFIRM_REPLACE_PROMPT")+" \""+opFile.getName()+"\"?");
		BasicDialog confirmReplace = new BasicDialog(JOptionPane.getFrameForComponent(cparent), RESOURCES.getString("CONFIRM_REPLACE_TITLE"), label, true);
		confirmReplace.addButton(new PngConfirmAction(opFile, comment, callbackTarget));
		confirmReplace.addButton(new PngRetryAction(prompt, suggestedFileName, cparent));
		confirmReplace.showIt(0);
	}

	/**
	 * Its label is the common YES string and it saves straight to the chosen file, never
	 * prepending a header.
	 */
	public class PngConfirmAction extends AbstractAction {
		File opFile;
		String comment;
		Object callbackTarget;
		
		public PngConfirmAction(File opFile, String comment, Object callbackTarget) {
			super(RESOURCES_COMMON.getString("YES"));
			this.opFile = opFile;
			this.comment = comment;
			this.callbackTarget = callbackTarget;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			doIt((Component)e.getSource(), false, opFile, comment, (WriteTSVable) callbackTarget);
		}
	}
	/**
	 * Its label is the common NO string and it opens a fresh PNG save dialog so another file name
	 * can be chosen.
	 */
	static class PngRetryAction extends AbstractAction {
		String prompt;
		String suggestedFileName;
		Object callbackTarget;

		public PngRetryAction(String prompt, String suggestedFileName, Object callbackTarget) {
			super(RESOURCES_COMMON.getString("NO"));
			this.prompt = prompt;
			this.suggestedFileName = suggestedFileName;
			this.callbackTarget = callbackTarget;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			new SavePngDialog(prompt, suggestedFileName, (Component) callbackTarget);
		}
	}

}
