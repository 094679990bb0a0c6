package com.melsato.analysis.gui.util;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

/**
A JComponent which knows how to use its "enable"
switch properly

*/
public class CanDisableJComponent extends JPanel
{
    private static final Resources RESOURCES = ResourceFactory.get(CanDisableJComponent.class);
    static  final String DISABLEPANEL     = "DISABLE";
    static  final String MAINPANEL        = "MAIN";
    /**
     * Delay in milliseconds before the haze, label and wait cursor appear, so short disables only
     * show the frozen snapshot.
     */
    static final int CHANGE_DELAY         = 500;    // if don't change in this time; show


    /**
    Class DisablePanel
    This panel receives a component and shows a snapshot
    image of it in its place.
    */

    private class DisablePanel extends JPanel
    {
        Image     backgroundImage;
        String    message;
        Color     messageBackgroundColor = Color.white;
        Color     messageForegroundColor = Color.black;
        Color     transluscentHaze       = new Color(255, 255, 255, 128);
        /**
         * Volatile because the timer thread sets it while the Swing thread reads it in
         * paintComponent.
         */
        volatile boolean  shouldLabelAndHaze  = false;

        public DisablePanel(Component toDisable, String message)
        {
            // The main component must already have a nonzero size; a zero width or height makes
            // the BufferedImage constructor throw.
            Dimension mainSize = toDisable.getSize();
            BufferedImage snapShot = new BufferedImage(mainSize.width,mainSize.height,BufferedImage.TYPE_INT_ARGB);
            Graphics g = snapShot.getGraphics();

            // paint main into snapshot
            toDisable.paint(g);
            this.backgroundImage = snapShot;
            this.message = message;
        }

        public void paintComponent(Graphics g)
        {
            g.drawImage(this.backgroundImage, 0, 0, this);

            if (shouldLabelAndHaze)
            {
                // haze over the snapshot
                g.setColor(transluscentHaze);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                /**
                    Size the label box from the disable text
                    in this panel's font and center it.
                */
                FontMetrics      fontSizer    = this.getFontMetrics(this.getFont());
                // The box is sized from disableText but the text drawn is message, so the box can
                // fit a different string than it frames.
                Rectangle2D      stringRect   = fontSizer.getStringBounds(CanDisableJComponent.this.disableText,g);
                int              stringWidth  = (int)stringRect.getWidth();
                int              stringHeight = (int)stringRect.getHeight();
                int              stringHorizStart = getWidth()/2  - stringWidth/2;
                // Adding half the height gives the baseline, so the text sits roughly centered
                // vertically.
                int              stringVertStart  = getHeight()/2 + stringHeight/2;
                final int        border = 3;

                // here we need to inset the message a bit too
                if (message != null)
                {
                    g.setColor(messageBackgroundColor);
                    // Subtracting the ascent turns the baseline into the top of the box, which is
                    // padded by border on each side.
                    g.fillRect(stringHorizStart - border, stringVertStart - border - fontSizer.getAscent(),
                        stringWidth + 2*border, stringHeight + 2*border);
                    g.setColor(messageForegroundColor);
                    g.drawRect(stringHorizStart - border, stringVertStart - border - fontSizer.getAscent(),
                        stringWidth + 2*border, stringHeight + 2*border);
                    g.drawString(message, stringHorizStart, stringVertStart);
                }
            }
        }

        public void release()
        {
            backgroundImage = null;
            message = null;
        }

        /**
         * Drops the image reference on finalization; release may also be called directly first.
         */
        public void finalize()
        {
            release();
        }

        public boolean isShouldLabelAndHaze()
        {
            return shouldLabelAndHaze;
        }

        public void setShouldLabelAndHaze(boolean shouldLabelAndHaze)
        {
            this.shouldLabelAndHaze = shouldLabelAndHaze;
        }

    } // end DisablePanel


    /**
    ChangeDelayTask
    Shows the wait cursor and the haze once the delay has passed.
    */
    private class ChangeDelayTask extends TimerTask
    {
        DisablePanel dPanel;

        public ChangeDelayTask(DisablePanel dp)
        {
            super();
            dPanel = dp;
        }

        /**
         * Runs on the java.util.Timer thread, not the Swing event thread.
         */
        public void run()
        {
            dPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            dPanel.setShouldLabelAndHaze(true);
            dPanel.repaint();
        }
    }


    DisablePanel    disableComponent;
    Component       mainComponent;
    String          disableText;
    Timer           changeDelayTimer;

    /**
    Constructor for using a disable message.
    If you want to modify it later, use the
    setDisableMessage() method.

    @param disableMessage  Message to modify string to
                            indicate not_available
    @param mainComponent   Component to use when in "main" state
    */
    public CanDisableJComponent(String disableMessage, Component mainComponent)
    {
        super();
        setLayout(new CardLayout());
        this.mainComponent = mainComponent;
        this.setDisableMessage(disableMessage);
        this.add(mainComponent, MAINPANEL);
    }

    /**
    Constructor using the default "not available" message
    */
    public CanDisableJComponent(Component mainComponent)
    {
        this(RESOURCES.getString("NOT_AVAILABLE"),mainComponent);
    }

    /**
    Set the given disable component to the passed component
    Do it in an add way so there aren't doubled
    names.
    */
    public void setDisableComponent(DisablePanel dp)
    {
        DisablePanel oldDisableComponent = this.disableComponent;
        this.disableComponent = dp;
        // The new panel is added before the old one is removed, and the old one is released only
        // when it is a different panel.
        this.add(disableComponent, DISABLEPANEL);
        if (oldDisableComponent != null && oldDisableComponent != disableComponent) {
            this.remove(oldDisableComponent);
            oldDisableComponent.release();
        }
    }

    public void setDisableMessage(String message)
    {
        this.disableText = message;
    }

    /**
    Disable the component by showing a snapshot of the
    main component.  Use the delay timer to
    change the cursor later.
    */
    public void disable()
    {
        CardLayout cards = (CardLayout)getLayout();
        // The snapshot is taken now, before switching cards, so it shows the main component as it
        // was last painted.
        setDisableComponent(new DisablePanel(mainComponent, disableText));
        cards.show(this, DISABLEPANEL);
        // Each disable starts a new Timer thread; enable cancels it, and a second disable without
        // an enable leaves the earlier timer running.
        changeDelayTimer = new Timer();
        changeDelayTimer.schedule(new ChangeDelayTask(disableComponent),CHANGE_DELAY);
    }

    /**
    On enable we show the main card again and
    drop the disable panel
    */
    public void enable()
    {
        // Cancel first so the delayed task cannot haze a panel that is being removed.
        if (changeDelayTimer != null) { changeDelayTimer.cancel(); }
        CardLayout cards = (CardLayout)this.getLayout();
        cards.show(this, MAINPANEL);
        if (disableComponent != null)
        {
            this.remove(disableComponent);
            disableComponent.release();
            disableComponent = null;
        }
    }

    public void setMain(Component newMain)
    {
        // Replaces the main card, so later snapshots show the new component.
        this.remove(mainComponent);
        mainComponent = newMain;
        this.add(newMain, MAINPANEL);
    }

    public void finalize()
    {
        release();
    }

    /**
     * Leaves the component empty, hidden and without a layout, so disable and enable cannot be
     * used after this.
     */
    public void release()
    {
        changeDelayTimer = null;
        if (disableComponent != null)
        {
            disableComponent.release();
            disableComponent = null;
        }
        mainComponent = null;

        // Hide before removing children so the teardown is not painted step by step.
        this.setVisible(false);
        this.removeAll();
        this.setLayout(null);
    }

}
