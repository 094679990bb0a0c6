/*
 * Opens a frame whose content pane is a margin panel holding the given component, after sizing and
 * placing the frame by a fit option. The constructor calls position() before building the content
 * pane, so the component must already be stored and non-null. The size chosen there is put on the
 * component as its preferred size, and pack() then sizes the frame around it. Finalizing the frame
 * passes finalization on to the content when the content is Finalizable.
 */
package com.melsato.analysis.gui.util;

import com.melsato.analysis.AllGlobal;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Frame showing a component inside a margin, sized and placed according to a fit option.
 */
public class SGFrame extends JFrame implements Finalizable, GetTitleable {

    private static final Log log = LogFactory.getLog(SGFrame.class);

    public static final int FIT_TO_CONTENTS = 0;
    public static final int FIT_TO_MAIN = 1;
    public static final int FIT_TO_SCREEN = 2;
    public static final int FULL_SCREEN = 3;

    private static final int DEFAULT_Y_OFFSET = 100;
    private static final float DEFAULT_HEIGHT_PERCENT = 0.5f;
    private static final int MARGIN = 8;

    private JComponent guts;
    private int fitOption;

    public void finalize() {
        if (guts != null && guts instanceof Finalizable) {
            ((Finalizable) guts).finalize();
        }
        try {
            super.finalize();
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    public SGFrame(String title, JComponent content, int fitOption) {
        super(title);
        guts = content;
        this.fitOption = fitOption;
        position();
        MarginPanel wins = new MarginPanel(true, MARGIN);
        setContentPane(wins);
        wins.setContent(guts);
        guts.setVisible(true);
        pack();
        setVisible(true);
    }

    /**
     * Moves and resizes this window.
     */
    private void position() {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        // Half the screen height by default, e.g. 1080 gives 540; FULL_SCREEN instead leaves 200
        // pixels, giving 880.
        int h = Math.round(screenSize.height * DEFAULT_HEIGHT_PERCENT);
        if (fitOption == FULL_SCREEN) {
            h = screenSize.height - 200;
        }

        int defWidth = 800;
        // FIT_TO_CONTENTS and any unknown option keep the 800 pixel width.
        switch (fitOption) {
            case FIT_TO_MAIN:
                defWidth = AllGlobal.mainFrame.getWidth();
                break;
            case FIT_TO_SCREEN:
                defWidth = screenSize.width - 32;
                break;
            case FULL_SCREEN:
                defWidth = screenSize.width - 32;
                break;
        }

        Dimension mySize = new Dimension(defWidth, h);
        // The preferred size is what pack() in the constructor uses, so it outlasts the setSize
        // below.
        guts.setPreferredSize(mySize);
        setSize(mySize);

        // center horizontally
        Point location = new Point(0, 0);
        if (fitOption != FIT_TO_SCREEN && fitOption != FULL_SCREEN) {
            location = Geometry.centerIn(mySize, screenSize);
        }
        // Only x keeps the centered value; y is always fixed at 100, and both screen options start
        // at x = 0.
        location.y = DEFAULT_Y_OFFSET;
        setLocation(location);
    }
}
