/*
 * Draws a histogram legend panel with one sample bar, tick and label per entry, styled from the
 * HistoPlot it holds (axis font, outer margin, bar width, outline and lollipop flags). The second
 * constructor builds its own HistoData of alternating half and full height bars in the given
 * colors. getPreferredSize must run before paint, because it sets the font metrics and the
 * vertical scale that paint reads. paint then recomputes the horizontal spacing from the panel's
 * actual width.
 */
package com.melsato.analysis.plot;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Finalizable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide a legend for a Histogram.
 */
public class HistoLegend extends JPanel implements Finalizable {
    private static final Log log = LogFactory.getLog(HistoLegend.class);

    private HistoDatable histoData;
    private HistoPlot histogram;
    private String[] labels;
    private String title;
    private int pBarSpacing;
    private int defHeight = 100;
    /**
     * Pixels per unit of bar height, set in getPreferredSize and used by paint to scale each bar.
     */
    private double ppwy;
    private FontMetrics fm;
    /**
     * Stays at -1 unless set; any positive value replaces the plot's bar pixel width in paint.
     */
    private int fixedWidth = -1;

    public HistoLegend(HistoDatable histoData, HistoCatPlot histogram, String[] labels, String title) {
        this.histoData = histoData;
        this.histogram = histogram;
        this.labels = labels;
        this.title = title;
        setDoubleBuffered(false);
        setOpaque(true);
    }

    public HistoLegend(String title, String[] labels, Color[] colors, HistoPlot histogram, boolean fixWidth) {
        this.histogram = histogram;
        this.labels = labels;
        this.title = title;
        setDoubleBuffered(false);
        setOpaque(true);
        if (fixWidth) {
            fixedWidth = histogram.getMinBarWidth();
        }

        // sample bars, alternating half and full height
        Vector<HistoRec> bars = new Vector<>(labels.length);
        // Sample bars start at x 2 and step by 1, so four labels give x 2, 3, 4, 5 with heights 2,
        // 4, 2, 4; colors needs at least as many entries as labels.
        float barSpacing = 1.0f, barx = 2f, barHigh = 4f, bary;
        for (int i = 0; i < labels.length; i++) {
            if (i % 2 == 0) {
                bary = barHigh / 2;
            } else {
                bary = barHigh;
            }
            HistoRec hr = new HistoRec(barx, bary, colors[i]);
            bars.add(hr);
            barx += barSpacing;
        }

        // The plot's barWidth becomes the bar delta of the generated data.
        histoData = new HistoData(bars, histogram.barWidth);
        setBackground(Color.white);
        setBorder(AllGlobal.border);
    }

    /**
     * For sizing legend to set Plot.
     */
    public void setFixedWidth(int width) {
        fixedWidth = width;
    }

    public void resetData(HistoDatable hd) {
        histogram.setData(hd);
    }

    /**
     * Release references held by the legend.
     */
    @Override
    @SneakyThrows
    public void finalize() {
        removeAll();
        // histoData must be non-null here; the first constructor stores whatever data it was
        // given.
        histoData.finalize();
        histoData = null;
        histogram = null;
        labels = null;
        try {
            super.finalize(); // not guaranteed to get invoked
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    public HistoDatable getData() {
        return (histoData);
    }

    public HistoPlot getPlot() {
        return (histogram);
    }

    @Override
    public Dimension getPreferredSize() {
        int pwidest = 0, thiswide;

        // determine max label width
        setFont(histogram.axisFont);
        fm = getFontMetrics(histogram.axisFont);
        for (String label : labels) {
            thiswide = fm.stringWidth(label);
            if (thiswide > pwidest) {
                pwidest = thiswide;
            }
        }
        int nbars = histoData.getNumBars();
        // With a widest label of 40 px and a "0" of 7 px, each bar gets 47 px, so three bars with
        // a 10 px margin need 47 * 3 + 20 = 161 px.
        pBarSpacing = pwidest + fm.stringWidth("0"); // pad with the width of one character
        int datawidth = (pBarSpacing * nbars) + (2 * histogram.getOuterMargin());

        // determine max height of plot units
        double maxHeight = 0.0;
        for (int i = 0; i < nbars; i++) {
            if (histoData.getBarHeight(i) > maxHeight) {
                maxHeight = histoData.getBarHeight(i);
            }
        }
        // When no bar height is positive, 1 is used so the scale below stays finite.
        if (maxHeight == 0.0) {
            maxHeight = 1.0;
        }

        // determine size needed to display legend, leaving 2 font heights for title and labels
        int drawSpace = defHeight - (2 * histogram.getOuterMargin()) - (2 * fm.getHeight());
        // With defHeight 100, margin 10 and font height 15, drawSpace is 100 - 20 - 30 = 50, and a
        // max height of 4 gives 12.5 px per unit.
        ppwy = drawSpace / maxHeight; // pixel per width Y
        return new Dimension(datawidth, defHeight);
    }

    @Override
    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);

        int out = histogram.getOuterMargin();
        // topy leaves one font height above the bars for the title, and boty leaves the same below
        // for the labels.
        int topy = out + fm.getHeight(), boty = size.height - topy, highy = boty - topy;
        int leftx = out, rightx = size.width - out;

        if (!histogram.calcSizeDone) {
            histogram.calcSize();
        }
        // bar must have width
        int barWidth = histogram.getBarPixelWidth();
        if (barWidth < histogram.getMinBarWidth()) {
            barWidth = histogram.getMinBarWidth();
        }
        if (fixedWidth > 0) {
            barWidth = fixedWidth;
        }
        int barHalf = barWidth / 2;

        int tickLength = 3, labely = boty + tickLength + fm.getHeight();
        g.setColor(Color.black);
        // axes
        g.drawLine(leftx, boty, rightx, boty); // x axis
        int w;
        w = fm.stringWidth(title);
        g.drawString(title, leftx, topy - tickLength - fm.getDescent());

        int nbars = histoData.getNumBars();
        int pSpace = rightx - leftx;
        // Spacing is recomputed from the real width: 200 px wide with a 10 px margin gives 180 px,
        // so four bars get 45 px each and the first bar is centred at 10 + 22 = 32.
        pBarSpacing = pSpace / nbars;
        int barx = leftx + (pBarSpacing / 2);

        // one bar per label
        for (int i = 0; i < nbars; i++) {
            // bars and ticks
            g.setColor(Color.black);
            g.drawLine(barx, boty, barx, boty + tickLength); // tick below axis
            w = fm.stringWidth(labels[i]);
            g.drawString(labels[i], barx - (w / 2), labely);
            // top-left corner of the bar
            int h = Math.round(Math.round(histoData.getBarHeight(i) * ppwy));
            // Since highy is boty - topy, y0 equals boty - h, so each bar's bottom sits on the x
            // axis.
            int y0 = topy + (highy - h), x0 = barx - barHalf;

            // Draw the bars.
            g.setColor(histoData.getBarColor(i));
            g.fillRect(x0, y0, barWidth, h);
            if (histogram.outlineFlag && (barWidth > 3)) {
                g.setColor(histogram.barEdgeColor);
                g.drawRect(x0, y0, barWidth, h);
            }
            if (histogram.showLollipops) {
                g.setColor(histoData.getBarColor(i));
                // The lollipop is a square two pixels wider than the bar, drawn over the bar's
                // top-left corner in the bar color.
                g.fillRect(x0 - 1, y0 - 1, barWidth + 2, barWidth + 2);
            }
            barx += pBarSpacing;
        }
        paintBorder(g);
    }
}
