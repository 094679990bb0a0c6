package com.melsato.analysis.gui.util;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog showing a content component above a row of buttons. Each button first closes the dialog,
 * then runs its action.
 */
public class BasicDialog extends JDialog
{
    private static final Resources RESOURCES_COMMON = ResourceFactory.get(UIUtilities.class);

    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));

    public BasicDialog(Frame owner, String title, JComponent content, boolean modal)
    {
        super(owner, title, modal);
        // Closing through the window frame disposes the dialog without running any button action.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel body = new JPanel(new BorderLayout());
        body.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        body.add(content, BorderLayout.CENTER);
        body.add(buttons, BorderLayout.SOUTH);
        setContentPane(body);
    }

    /**
     * Adds a button labelled with the action's name.
     */
    public void addButton(Action a)
    {
        addButton((String) a.getValue(Action.NAME), a);
    }

    /**
     * Adds an OK button; a null action just closes the dialog.
     */
    public void addOK(Action a)
    {
        addButton(RESOURCES_COMMON.getString("OK"), a);
    }

    private void addButton(String label, final Action a)
    {
        JButton button = new JButton(label);
        // The dialog is closed before the action runs, so it closes even when the action throws.
        button.addActionListener(e ->
        {
            takeDown();
            // A null action makes the button a plain close button, as addOK allows.
            if (a != null)
            {
                a.actionPerformed(e);
            }
        });
        buttons.add(button);
    }

    /**
     * Prepares, centres and shows the dialog (blocking while a modal dialog is up).
     *
     * @param defaultButton number, counted from 1 in the order added, of the button Enter presses;
     *                      0 sets none
     */
    public void showIt(int defaultButton)
    {
        allButShowIt(defaultButton);
        // Centred after packing because the position depends on the final size.
        centerOnFrame();
        setVisible(true);
    }

    /**
     * Sets the default button (see {@link #showIt(int)}) and sizes the dialog, without showing it.
     */
    public void allButShowIt(int defaultButton)
    {
        // A number outside 1..count, including 0, leaves the default button unchanged. For
        // example, with two buttons, 3 sets nothing.
        if (defaultButton > 0 && defaultButton <= buttons.getComponentCount())
        {
            // The panel holds only buttons, so child number minus 1 is the button added in that
            // place.
            getRootPane().setDefaultButton((JButton) buttons.getComponent(defaultButton - 1));
        }
        // Sizing happens here, so every button must be added before this call.
        pack();
    }

    /**
     * Centres the dialog on its owner frame, or on the screen when the frame is not showing.
     */
    public void centerOnFrame()
    {
        setLocationRelativeTo(getOwner());
    }

    /**
     * Closes the dialog and releases it.
     */
    public void takeDown()
    {
        setVisible(false);
        dispose();
    }
}
