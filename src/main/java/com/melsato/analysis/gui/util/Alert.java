/*
 * Shows a read-only, word-wrapped message in a dialog whose text area is sized by the message's
 * line count, and puts the text area in a scroll pane once it passes eight lines. show hands the
 * component to JOptionPane with no parent, while showOld builds a BasicDialog on the parent's
 * frame with an OK button and lets Enter in the text area close it.
 */
package com.melsato.analysis.gui.util;

import com.melsato.analysis.AllGlobal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
Gives you a fast way to display temporary warnings
*/
public class Alert
{
    private static final int DEFAULT_WIDTH = 100;
    /**
     * Line counts above this, so nine or more, switch the text area into a scroll pane.
     */
    private static final int LINES_FOR_SCROLL = 8;

    /**
        Shows the message in an information dialog,
        wrapped in a scroll pane when it has many lines.
    */
    public static void show(String title, String message)
    {
        // Sets the preferred row count; blank lines are not counted, so a message with gaps gets
        // fewer rows than it really shows.
        int rows = countLinefeeds(message);
        JTextArea ta = new JTextArea(message,rows,DEFAULT_WIDTH);

        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta.setEditable(false);   // no editing allowed
        ta.setBorder(AllGlobal.border);

        JComponent scrollVehicle = ta;
        if (rows > Alert.LINES_FOR_SCROLL)
        {
            JScrollPane pane = new SGScrollPane(ta);
            pane.setAutoscrolls(true);
            scrollVehicle = pane;
        }

        JOptionPane.showMessageDialog(null, scrollVehicle, title, JOptionPane.INFORMATION_MESSAGE );
    }


    public static void showOld(JComponent parent, String title, String message)
    {
        int rows = countLinefeeds(message);
        JTextArea ta = new JTextArea(message,rows,DEFAULT_WIDTH);

        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta.setEditable(false);   // no editing allowed
        ta.setBorder(AllGlobal.border);

        JComponent scrollVehicle = ta;
        if (rows > LINES_FOR_SCROLL)
        {
            JScrollPane pane = new SGScrollPane(ta);
            pane.setAutoscrolls(true);
            scrollVehicle = pane;
        }

        final BasicDialog bd = new BasicDialog(JOptionPane.getFrameForComponent(parent),title,scrollVehicle,true);
        bd.addOK(null);
        bd.allButShowIt(0);
        Geometry.dialogSize(bd);
        bd.requestFocus();

        // Enter typed in the text area closes the dialog, giving a keyboard path besides the OK
        // button.
        ta.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) { bd.takeDown(); }
                }
            });
            bd.centerOnFrame();
            bd.setVisible(true);
    }


    public static int countLinefeeds(String message)
    {
        // Counts lines rather than linefeeds: delimiters are not returned and empty tokens are
        // skipped, so "a\nb" gives 2, "a\n\nb\n" also gives 2, and an empty string gives 0.
        StringTokenizer stok = new StringTokenizer(message,"\n",false);
        return stok.countTokens();
    }
}
