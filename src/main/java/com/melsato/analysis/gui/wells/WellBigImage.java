/*
 * Draws the wells from WellsTab.getWells() as small squares or circles over a scrollable image and
 * reports which well is under the mouse. The wells are sorted into a Quad tree on the first
 * annotation paint, or again after setNeedsRegeneration(true). Drawing walks only the quads that
 * cross the visible viewport, and the same tree answers picks for the four mouse lines and for
 * double clicks that open a flowgram. The well size in pixels and the pick range are recomputed on
 * each drawWells, so picks use the scale of the most recent paint.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.gui.image.BigImage;
import com.melsato.analysis.gui.util.IMcr;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.analysis.wells.WellShowType;
import com.melsato.analysis.wells.WellStatus;
import com.melsato.analysis.wells.Wells;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JViewport;

/** Big image that draws the wells as an annotation and tracks the well under the mouse. */
public class WellBigImage extends BigImage {
    /**
     * Below this pixel size wells are drawn as rectangles rather than ovals.
     */
    private static final int CIRCLE_RECT_THRESHOLD = 2;
    /**
     * Above this pixel size antialiasing is turned on for drawing.
     */
    private static final int CIRCLE_ANTIALIAS_THRESHOLD = 6;

    private WellsTab wellsTab;

    /**
     * Checked on each drawTree call and after drawing; it is cleared at the start of each
     * annotation paint.
     */
    private boolean interruptFlag = false;

    private boolean needRegeneration = false;

    /**
     * Null until sortWells first runs; picks return nothing until then.
     */
    private Quad rootQuad = null;

    /**
     * Shared by onClick and p2s; each pick overwrites its bounds.
     */
    private IMcr pickWin = new IMcr();

    private int pr; // pick range in pixels

    /**
     * Well diameter in pixels, never below CIRCLE_RECT_THRESHOLD; pr is half of it.
     */
    private int pr2;

    public String mouseLabels[] = new String[4];

    private boolean annotationVisible;

    public WellBigImage(WellsTab driver, BufferedImage image, int scalingOption, int margin) {
        super(driver, image, scalingOption, margin);
        wellsTab = driver;
    }

    public void initialize() {
        initMouse();
    }

    @Override
    public void finalize() {
        wellsTab = null;
        if (rootQuad != null) {
            rootQuad.deleteBelow(); // Releases the objects contained in rootQuad.
        }
        rootQuad = null;
        pickWin = null;
        mouseLabels = null;
        super.finalize();
    }

    private void initMouse() {
        System.arraycopy(MOUSE_LABELS, 0, mouseLabels, 0, 3);
        setShowType(((WellsTab) driver).getShowType());
    }

    @Override
    public void onClick(Rectangle mouseBox, int clickCount) {
        // Only double clicks pick: a window 3 well units square, starting pr pixels up and left of
        // the mouse box, is searched, and a hit opens that well's flowgram built from all wells.
        if (clickCount == 2) {
            pickWin.lx = p2wx(mouseBox.x - pr); // in Well units
            pickWin.ly = p2wy(mouseBox.y - pr);
            pickWin.ux = pickWin.lx + 3;
            pickWin.uy = pickWin.ly + 3;
            Well pick = rootQuad == null ? null : rootQuad.pickWin(pickWin, rootQuad);
            if (pick != null) {
                WellFlowgram wf;
                wf = new WellFlowgram(WellsTab.getWells(), pick);
                wellsTab.showFlowgram(wf, pick);
            }
        }
    }

    public void setShowType(WellShowType wellShowWhat) { mouseLabels[3] = wellShowWhat.getStatusLabel() + " = "; }

    @Override
    public int getNLines() { return 4; }

    /**
     * Pixel to string identifier. Returns the location (col, row) in well units, the pixel value, and the value of
     * the well under the mouse.
     */
    @Override
    public String p2s(int nline, int px, int py) {
        // px, py in screen units.
        Well pick = null;
        // Centres the 3-unit pick window on the pointer using the pick range from the last
        // drawWells.
        if (rootQuad != null) {
            pickWin.lx = p2wx(px - pr); // in Well units
            pickWin.ly = p2wy(py - pr);
            pickWin.ux = pickWin.lx + 3;
            pickWin.uy = pickWin.ly + 3;
            pick = rootQuad.pickWin(pickWin, rootQuad);
        }
        if (nline == 0) {
            if (pick != null)
                return pick.getLocationX() + "";
            else
                return p2wx(px) + "";
        } else if (nline == 1) {
            if (pick != null)
                return pick.getLocationY() + "";
            else
                return p2wy(py) + "";
        } else if (nline == 2) {
            int ans = driver.getPixelValue(p2wx(px), p2wy(py));
            // Integer.MAX_VALUE marks a pixel with no value and is shown as an empty string.
            if (ans == Integer.MAX_VALUE)
                return "";
            else
                return ans + "";
        } else if (pick == null)
            return "";
        else
            return ((WellsTab) driver).mouseValueFor(pick);
    }

    /**
     * Any line past the label array gets an empty prefix.
     */
    @Override
    public String getPrefix(int nline) { return (nline < mouseLabels.length) ? mouseLabels[nline] : ""; }

    public void interrupt() { interruptFlag = true; }

    // Recursive method for drawing Wells in quad tree.
    protected final void drawTree(Graphics g, Quad root, IMcr window) {
        if (root == null || interruptFlag)
            return;
        Quad thisLevel;
        thisLevel = root;
        do {
            if (window.crossMcr(thisLevel)) {
                for (WellLeaf node = thisLevel.getLeaves(); node != null; node = node.next) {
                    // Pick colors by application.
                    Color c = wellsTab.colorFor(node.well);
                    // Wells the tab gives no colour for are not drawn.
                    if (c != null) {
                        g.setColor(c);
                        int px = w2p(node.well.getLocationX() - 1); // Shift by
                                                                    // half-well
                                                                    // to center
                                                                    // wells.
                        int py = w2p(node.well.getLocationY() - 1);
                        if (pr2 < CIRCLE_RECT_THRESHOLD)
                            g.drawRect(px, py, pr2, pr2);
                        else
                            g.drawOval(px, py, pr2, pr2);
                    }
                }
                if (thisLevel.child != null)
                    drawTree(g, thisLevel.child, window);
            }
        } while ((thisLevel = thisLevel.sibling) != null);
    }

    protected void drawWells(Graphics2D g) {
        int wd = WellsTab.WELL_DIAMETER; // Well diameter, in well units.
        // E.g. a diameter of 1 pixel is raised to 2 with pr 1, while 9 pixels gives pr 4 and turns
        // antialiasing on.
        pr2 = (w2px(wd) - w2px(0));
        if (pr2 < CIRCLE_RECT_THRESHOLD)
            pr2 = CIRCLE_RECT_THRESHOLD;
        pr = pr2 / 2; // pick range in pixels

        if (pr2 > CIRCLE_ANTIALIAS_THRESHOLD) // Big wells?
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        IMcr window = new IMcr();
        JViewport vp = scrollPane.getViewport();
        Dimension vpsize = new Dimension(vp.getExtentSize());
        Point loc = new Point(vp.getViewPosition());
        // The drawing window spreads one well diameter past the top-left of the viewport and two
        // past the bottom-right, so wells cut by the edges are still drawn.
        window.lx = p2wx(loc.x - wd);
        window.ly = p2wy(loc.y - wd);
        window.ux = p2wx(loc.x + vpsize.width + 2 * wd);
        window.uy = p2wy(loc.y + vpsize.height + 2 * wd);
        drawTree(g, rootQuad, window);
        interruptFlag = false;
    }

    /**
     * Adds the wells of every status to a new tree, then subdivides it. When the tab has no image
     * yet, the image, its preferred size and the thumbnail are sized to the tree's upper bounds,
     * and the component is hidden while that happens.
     */
    protected void sortWells() {
        Wells wells;
        rootQuad = new Quad();
        wells = WellsTab.getWells();
        for (WellStatus status : WellStatus.values()) {
            for (Well well : wells.getWells(status)) {
                rootQuad.addLeaf(well);
            }
        }
        rootQuad.subQuad();

        if (wellsTab.isImageBlank()) {
            // No prior image.
            setVisible(false);
            setPreferredSize(new Dimension(rootQuad.ux, rootQuad.uy));
            setImageSize(rootQuad.ux, rootQuad.uy);
            wellsTab.getThumb().setImageSize(rootQuad.ux, rootQuad.uy);
            ((WellOverviewPanel) wellsTab.getThumb()).setNeedsRegeneration(true);
            setVisible(true);
        }
        needRegeneration = false;
    }

    public void setNeedsRegeneration(boolean needRegeneration) { this.needRegeneration = needRegeneration; }

    @Override
    public void paintAnnotation(Graphics g) {
        // Nothing is drawn while the annotation is hidden, and the tree is not built.
        if (!annotationVisible)
            return;
        interruptFlag = false;
        if (rootQuad == null || needRegeneration) {
            sortWells();
        }
        Graphics2D g2 = (Graphics2D) g;
        drawWells(g2);
        // The inherited annotation is painted only when the well drawing finished without
        // interruption.
        if (!interruptFlag)
            super.paintAnnotation(g);
    }

    @Override
    public String toString() {
        return "WellBigImage[imgSize=" + imgSize.width + "x" + imgSize.height + ",scale=" + scale + "]";
    }

    public void setAnnotationVisible(boolean visible) {
        this.annotationVisible = visible;
    }
}
