/*
 * Exercises the shared Swing widgets and layouts on bare components, with no window. The widgets
 * covered are the disabled overlay, the split pane's divider and disabled sides, margin layout,
 * picture clipping, the slider's snapping callback, the titled panel's size and the table layout
 * after removals. paint draws a component into an image over a chosen background colour and clip,
 * so single pixels can be checked. The slider test calls back into this class through onSet.
 */
package com.melsato.analysis.gui.util;

import static com.melsato.analysis.SampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The shared widgets and layouts, on components of their own.
 */
public class WidgetsTest
{
    /**
     * Stays -1 until the SliderPanel calls onSet.
     */
    private int set = -1;

    /** The slider's callback. */
    public void onSet(int value)
    {
        // SliderPanel looks this method up by reflection as onSet(int), so its name, public access
        // and signature must stay as they are.
        set = value;
    }

    private static JPanel panel(Color color)
    {
        JPanel p = new JPanel();
        p.setBackground(color);
        return p;
    }

    private static BufferedImage paint(JPanel c, Color under, Rectangle clip)
    {
        // The image has the component's current size, so the component must be given a size before
        // it is painted.
        BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = shot.getGraphics();
        g.setColor(under);
        // The fill comes before the clip, so pixels the component leaves unpainted, or that lie
        // outside the clip, keep the under colour.
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        g.setClip(clip);
        c.paint(g);
        return shot;
    }

    @Test
    public void disabledComponentShowsItsMessageOverTheCurrentMain() throws Exception
    {
        CanDisableJComponent c = new CanDisableJComponent("Loading", panel(Color.red));
        c.setSize(200, 100);
        c.doLayout();
        c.setMain(panel(Color.blue));
        c.doLayout();
        // One child after setMain means the blue panel replaced the red one and was not added
        // beside it.
        assertEquals(1, c.getComponentCount());

        c.disable();
        c.doLayout();
        Rectangle all = new Rectangle(0, 0, 200, 100);
        Color corner = new Color(paint(c, Color.white, all).getRGB(5, 5));
        // At first the paint is a snapshot of the new main panel. The check compares blue against
        // red and does not require pure blue.
        assertTrue(corner.toString(), corner.getBlue() > corner.getRed()); // the snapshot is of the new main
        // after the delay the message is drawn in black in a box at the centre
        waitFor(() -> {
            BufferedImage shot = paint(c, Color.white, all);
            // Only the middle half of row 50 is scanned. The alpha byte is masked off, so only
            // pure black counts as the message.
            for (int x = 50; x < 150; x++)
            {
                if ((shot.getRGB(x, 50) & 0xffffff) == 0)
                {
                    return true;
                }
            }
            return false;
        });
        c.enable();
    }

    @Test
    public void splitPaneAppliesRepeatedRequestsAndRestoresDisabledSides()
    {
        JLabel top = new JLabel("top"), bottom = new JLabel("bottom");
        ConsequenceSplitPane pane = new ConsequenceSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        pane.setDividerSize(10);
        // This proportional request comes before the pane has any height, and it must still take
        // effect once the pane is sized.
        pane.setDividerLocation(0.5); // before the pane has a size
        pane.setSize(100, 410);
        pane.setDividerLocation(0.5);
        // Worked: the height is 410 and the divider takes 10, which leaves 400. Half of that puts
        // the divider at 200.
        assertEquals(200, pane.getDividerLocation());
        pane.setDividerLocation(50); // as the user's drag does
        // A request that repeats an earlier 0.5 must still move the divider back from 50, so
        // repeats are not dropped.
        pane.setDividerLocation(0.5);
        assertEquals(200, pane.getDividerLocation());

        pane.disableLeftComponent("busy");
        pane.disableLeftComponent("still busy");
        pane.disableRightComponent("busy");
        pane.disableRightComponent("still busy");
        pane.reEnableLeftComponent();
        pane.reEnableRightComponent();
        assertSame(top, pane.getLeftComponent());
        assertSame(bottom, pane.getRightComponent());
    }

    @Test
    public void marginPanelKeepsItsMarginsWhenNotCentred()
    {
        MarginPanel margin = new MarginPanel(false, 10);
        JLabel content = new JLabel("content");
        margin.setContent(content);
        margin.setSize(200, 100);
        margin.doLayout();
        // A margin of 10 on every side gives 200 - 20 = 180 by 100 - 20 = 80, placed at (10,10).
        assertEquals(new Rectangle(10, 10, 180, 80), content.getBounds());
    }

    @Test
    public void picturePanelClipsOnlyItsPictureToTheRepaintedArea()
    {
        BufferedImage picture = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        PicturePanel panel = new PicturePanel(picture, PicturePanel.SCALE_ASPECT, 10);
        panel.setBorder(BorderFactory.createLineBorder(Color.red));
        panel.setSize(100, 100);
        // a repaint of the top left quarter
        BufferedImage shot = paint(panel, Color.green, new Rectangle(0, 0, 50, 50));
        // The red border at (0,0) is still drawn inside the clip, while the picture is kept out of
        // the margin.
        assertEquals(Color.red.getRGB(), shot.getRGB(0, 0)); // the border, in the margin
        assertEquals(Color.green.getRGB(), shot.getRGB(75, 75)); // outside the repainted area
    }

    @Test
    public void sliderWithOnlyMajorTicksSnapsToThem() throws Exception
    {
        JSlider slider = new JSlider(0, 100, 0);
        slider.setMajorTickSpacing(10);
        slider.setSnapToTicks(true);
        SliderPanel panel = new SliderPanel(slider, "", "Value ", getClass().getMethod("onSet", int.class), this);
        // With ticks every 10, 37 snaps to 40. The bottom label shows the "Value " prefix and the
        // callback receives the snapped value.
        slider.setValue(37);
        assertEquals("Value 40", panel.bottom.getText());
        assertEquals(40, set);
    }

    @Test
    public void titledPanelShowsItsContentAndAsksForRoom()
    {
        JLabel content = new JLabel("content");
        TitledPanel panel = new TitledPanel("Title", content, false);
        assertTrue(SwingUtilities.isDescendingFrom(content, panel));
        Dimension size = panel.getPreferredSize(), least = content.getPreferredSize();
        // The panel asks for more than its content in both directions, to make room around it.
        assertTrue(size.toString(), size.width > least.width && size.height > least.height);
    }

    @Test
    public void tableLayoutKeepsColumnsWhenAComponentIsRemoved() throws Exception
    {
        TableLayout layout = new TableLayout();
        JPanel table = new JPanel(layout);
        JLabel removed = new JLabel("removed"), right = new JLabel("right"), below = new JLabel("below");
        JLabel spanned = new JLabel("spanned");
        // right and below share the second constraint value, 2. The check after layout expects
        // them in one column even after removed, the one cell before right, is taken out.
        table.add(new JLabel("left"), new TableLayoutConstraint(0, 0));
        table.add(removed, new TableLayoutConstraint(0, 1));
        table.add(right, new TableLayoutConstraint(0, 2));
        table.add(below, new TableLayoutConstraint(1, 2));
        table.add(spanned, new TableLayoutConstraint(2, 0, 2));
        // Both removals must drop the components from the layout's own records, which the TSV
        // written below must not mention.
        table.remove(removed);
        table.remove(spanned);
        table.doLayout();
        assertEquals(below.getX(), right.getX());
        StringWriter tsv = new StringWriter();
        layout.writeTSV(new PrintWriter(tsv));
        assertFalse(tsv.toString(), tsv.toString().contains("spanned"));
    }
}
