/*
 * Draws a histogram from a HistoDatable source on a horizontal and a vertical axis and exports its
 * bars as two-column text. The sizing step, calcSize() or calcSize(int) via getPreferredWidth,
 * counts bars from the x range and bar delta and clamps a per-bar pixel width between minBarWidth
 * and maxBarWidth. It sets the y limits, the number format and the axis sizes; the constructor,
 * the setters and setData call it so later painting sees current values. paintGrid shades the
 * background of runs of bars whose draw code is DRAW_SHADED_BG, and paintData fills one rectangle
 * per bar through drawBar. write emits optional header lines, a column header row and one x/height
 * row per bar, then hands off to the superclass.
 */
package com.melsato.analysis.plot;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.Writable;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MemCleaner;
import com.melsato.collections.registry.FileFilterPlugin;
import com.melsato.io.csv.CSVWriterWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HistoPlot extends GenericPlot implements Finalizable
{
    private static final Log log = LogFactory.getLog(HistoPlot.class);

    /**
     * Bars to draw; null after clear(). calcSize and paintBarBg return early on null; calcSize
     * then leaves only the 100x100 minimum sizes.
     */
    protected HistoDatable data;
    /**
     * After calcSize, the drawn bar width in world units: bar delta minus bar space, or the full
     * delta when that difference is zero. dx2 is half of it and gives each bar's pixel edges
     * around its x.
     */
    protected float dx;
    protected float dx2;

    protected int minBarWidth=5;
    /**
     * Bar outlines are drawn only when this is set and the bar is wider than 3 pixels.
     */
    protected boolean outlineFlag = true;

    /**
     * With lollipops, a square dot is drawn at the bar's end unless the bar was clipped at the top
     * limit.
     */
    public boolean showLollipops = false;
    /**
     * When set, the lower y limit comes from the data's minimum height, and negative bars are
     * drawn downward from zero.
     */
    public boolean showNegative = false;
    /**
     * When false, calcSize leaves trueLims as they are; setData forces it true for one call.
     */
    public boolean recalcLims = true;

    /**
     * Equal min and max widths (forceBarWidth) pin every bar to exactly that many pixels in
     * getBarX0width and getBarPixelWidth.
     */
    protected int maxBarWidth= 100;
    /**
     * Target total width used by the no-argument calcSize.
     */
    protected int suggestedPlotWidth = 1000;

    /**
     * barWidth is the clamped per-bar pixel width; barsWidth is the pixel width of all bars
     * together.
     */
    protected int barWidth;
    protected int barsWidth;
    protected int minWidth;
    protected int minHeight;
    Color barColor = Colors454.defBarColor;
    Color barEdgeColor = Color.black;
    Color shadedBgColor = Colors454.histoShadedBgColor;
    protected String delimiter = "\t";

    protected int prefWidth; //set by getPreferredWidth and used to return a size in getPreferredSize

    /**
     * Releases the data through its own finalize before the superclass cleanup.
     */
    public void finalize()
    {
        if (data != null)
            data.finalize();
        super.finalize();
    }

    /**
     * Both axes get integer labels, and sizes are computed at once from the data.
     */
    public HistoPlot(HistoDatable data)
    {
        super(new HorizAxis(),new VertAxis());
        this.data = data;
        xaxis.setIntAxis(true);
        yaxis.setIntAxis(true);
        calcSize();
    }

    /**
     * No data is set, so calcSize is not run; setData runs it later.
     */
    protected HistoPlot()
    {
        super(new HorizAxis(),new VertAxis());
        xaxis.setIntAxis(true);
        yaxis.setIntAxis(true);
    }

    /**
     * The given axes keep their own integer-axis settings. calcSize casts them to HorizAxis and
     * VertAxis once data is present.
     */
    protected HistoPlot(Axis xaxis, Axis yaxis)
    {
        super(xaxis, yaxis);
    }
    
    /**
     * Calls setTrackerLabels with nulls before writing; getPrefix prefers non-null tracker labels
     * over axis labels for the column names. The header lines are used only when params implements
     * InjectHeader. The delimiter comes from the file format mapped from the plugin type.
     */
    public void write(Writable.InjectableParameters params) throws IOException {
    	log.debug("write-Writeable");
    	this.setTrackerLabels(null, null);
    	PrintWriter pw = params.getPrintWriter();
    	FileFilterPlugin ffp = params.getPluginType();
    	FileFormat format = SaveDialog.getFileFormat(ffp);
    	List<String> header = null;
		if (params instanceof Writable.InjectHeader)
    		header = ((Writable.InjectHeader) params).getHeader();
    	write(pw, format, header);
    }


    /**
     * Each header string becomes a row with one field. Only the first character of the format's
     * delimiter is used. The superclass is then given a null header so the header lines are not
     * written twice.
     */
    public void write(PrintWriter output, FileFormat format, List<String> header) throws IOException {
        log.debug("write-WriteTextable");
        CSVWriterWrapper wrapper = new CSVWriterWrapper(output, format.getDelimiter().charAt(0));
        if (header != null) {
            for (String s: header) {
                    String[] h = new String[]{s};
                    wrapper.writeNext(h);
            }
        }

        this.writeHeaders(wrapper);
        this.writeData(wrapper);
        super.write(output, format, null);
    }

    /**
     * Builds one column name per tracker line from its prefix. The part from the character before
     * the last "=" onward is cut, so "Length = " gives "Length". A prefix cut to nothing, such as
     * " = " for an empty axis label, is used whole.
     */
    protected void writeHeaders(CSVWriter csvwriter) {
        int cols = getMyNLines();

        List<String>data = new ArrayList<String> ();
        for (int i = 0; i < cols; i++) {
            String aheader = getPrefix(i);
            if (aheader.contains("=")) {
                aheader = aheader.substring(0,(aheader.lastIndexOf("=") - 1));
            }
            if (aheader.length() == 0)
                aheader = getPrefix(i);
            data.add(aheader);
        }
        csvwriter.writeNext(data.toArray(new String[]{}));
    }


    /**
     * One row per bar: x and height, both formatted with dfmt, which calcSize creates.
     */
    protected void writeData(CSVWriter csvwriter) {
        int numlines = data.getNumBars();

        for (int i = 0; i < numlines; i++) {
           String row [] = new String[2];
           row[0] = dfmt.format(data.getBarX(i));
           row[1] = dfmt.format(data.getBarHeight(i));
           csvwriter.writeNext(row);
        }
    }

    /**
     * Same trimming as the CSV variant. Every name is followed by the delimiter, so the line ends
     * with one.
     */
    protected void writeHeaders(PrintWriter opw) {
        int cols = getMyNLines();


        for (int i = 0; i < cols; i++) {
            String aheader = getPrefix(i);
            if (aheader.contains("="))
                aheader = aheader.substring(0,(aheader.lastIndexOf("=") - 1));
            if (aheader.length() == 0)
                aheader = getPrefix(i);
            opw.print(aheader + delimiter);
        }
        opw.println();
    }

    /**
     * One line per bar: x, delimiter, height.
     */
    protected void writeData(PrintWriter opw) {
        int numlines = data.getNumBars();

        for (int i = 0; i < numlines; i++) {
           opw.println(dfmt.format(data.getBarX(i)) + delimiter + dfmt.format(data.getBarHeight(i)));
        }
    }



    /**
     * The new axis gets the current limits as its mcr before the sizes are recomputed; the
     * vertical one set below must be a VertAxis for calcSize.
     */
    public void setHorizAxis(Axis xaxis)
     {
        this.xaxis = xaxis;
        xaxis.setMcr(curLims);
        calcSize();
     }
    public void setVertAxis(Axis yaxis)
     {
        this.yaxis = yaxis;
        yaxis.setMcr(curLims);
        calcSize();
     }

     public boolean getEdgeFlag()
     {
        return outlineFlag;
     }
     public void setEdgeFlag(boolean b)
     {
        outlineFlag = b;
     }

    public Color getEdgeColor()
     {
         return barEdgeColor;
     }
    public void setEdgeColor(Color c)
     {
         barEdgeColor = c;
     }

    public void setBarColor(Color c)
     {
         barColor=c;
     }

    public void setShowNegative(boolean b)
     {
         showNegative=b;
     }
    public int getMinBarWidth() {
     return minBarWidth;
    }
    public void setMinBarWidth(int i, boolean outlineFlag)
    {
        this.minBarWidth=i;
        this.outlineFlag=outlineFlag;
        calcSize();
    }
    public void setMinBarWidth(int i)
    {
        this.minBarWidth=i;
        calcSize();
    }
    /**
     * Setting min and max to the same value fixes every bar's pixel width.
     */
    public void forceBarWidth(int i, boolean outlineFlag)
    {
        maxBarWidth=i;
        minBarWidth=i;
        this.outlineFlag=outlineFlag;
        calcSize();
    }
    public void forceBarWidth(int i)
    {
        maxBarWidth=i;
        minBarWidth=i;
        calcSize();
    }
    public DecimalFormat getDecimalFormat() {
    return dfmt;
    }
    /**
     * Drops the data without calling its finalize and without recomputing sizes.
     */
    public void clear()
     {
         data = null;
     }
    /**
     * Worked case: minX 1, maxX 10 and delta 1 give (10-1+1)/1 = 10 bars. If the space left after
     * margins and the y axis is 900 px, each bar is 90 px, which stays inside the default 5..100
     * range.
     */
    public void calcSize()
    {
       minHeight =100;
       minWidth =100;
       if(data == null) return;
       double bars;
       int suggestBarsWidth;
       int suggestBarWidth;
       int useMin;
       int useMax;

       double minX;
       double maxX;

       double roundHeight;

       maxX=data.getMaxX();
       minX=data.getMinX();
       dx=data.getBarDelta();
       dx2=dx/2F;
       // Bar count uses the full delta, before dx is reduced to the drawn width below.
       bars = (maxX-minX+dx)/(dx);  //add dx b/c bars centered on integers

       dx = data.getBarDelta() - data.getBarSpace();
       if(dx == 0F)
         dx = data.getBarDelta();
       dx2=dx/2F;
       suggestBarsWidth = suggestedPlotWidth - (2 * outerMargin + yaxisWidth + yaxis.axisWidth);
       // The inner Math.round yields a long; the outer one takes it widened to float and returns
       // an int.
       suggestBarWidth = Math.round(Math.round(Math.floor(suggestBarsWidth/bars)));
       barWidth = suggestBarWidth;

       useMin = minBarWidth;
       // With bar space the pixel bounds are divided by it, so space 0.5 turns the bounds 5..100
       // into 10..200.
       if (data.getBarSpace() > 0)
           useMin=Math.round(Math.round(useMin/data.getBarSpace()));

       useMax = maxBarWidth;
       if (data.getBarSpace() > 0)
           useMax=Math.round(Math.round(useMax/data.getBarSpace()));

       if(suggestBarWidth < useMin)
         barWidth = useMin;
       if(suggestBarWidth > useMax)
         barWidth = useMax;

       int calcBarWidth = barWidth;
       // A 2 px bar counts as 4 px in the total width, matching the doubling in setBounds.
       if (barWidth==2)
           calcBarWidth=4;
      barsWidth = Math.round(Math.round(bars*calcBarWidth));

      //now the actual height or negative height of the bars
      roundHeight = data.getMaxHeight();
      // The rounded maximum height becomes the upper y limit.
      roundHeight = RoundUtil.round(roundHeight,.25*roundHeight);

      if (recalcLims)
        {trueLims.lx = minX-dx2;    //this is giving curLims a real span
        trueLims.ly = 0.0;
        trueLims.ux = maxX+dx2;
        trueLims.uy = roundHeight;}

      if (showNegative)
       {
       roundHeight = data.getMinHeight();
       roundHeight = RoundUtil.round(roundHeight,.25*roundHeight);

       if (recalcLims)
        trueLims.ly = roundHeight;
       }
      // Current limits are set from trueLims even when recalcLims kept the old trueLims.
      setCurLimitsCopy(trueLims);

      minWidth = 2*outerMargin + yaxisWidth + yaxis.axisWidth + barsWidth;

      // Created once with no fraction digits. A delta below 1 allows 1 digit, below 0.1 allows 2
      // and below 0.01 allows 3, so 0.05 gives 2.
      if(dfmt == null)
      {
          dfmt=new DecimalFormat();
          dfmt.setMaximumFractionDigits(0);
      }
      if (data.getBarDelta() < 1)
       {
           int sigdig = 1;
           if(data.getBarDelta() < .01)
               sigdig=3;
           else if (data.getBarDelta() < .1)
               sigdig=2;
	       dfmt.setMaximumFractionDigits(sigdig);
       }

      // With showNegative, roundHeight now holds the rounded minimum height, so that value sizes
      // the y-axis label.
      long irh = Math.round(Math.round(roundHeight));
      VertAxis vertAxis = (VertAxis) yaxis;
      vertAxis.setLongLabel(""+dfmt.format(irh), this);
      yaxisWidth = vertAxis.getPreferredWidth(this);

      xaxisHeight = ((HorizAxis) xaxis).getPreferredHeight(this);

      axisfm = getFontMetrics( axisFont );

      calcSizeDone=true;
   }

    /**
     * Unlike calcSize(), counts bars over the current x limits, including their half-bar padding:
     * limits 0.5..10.5 with delta 1 give 11. It leaves the limits unchanged and never returns a
     * width below suggestedWidth. It relies on dfmt having been created by calcSize().
     */
    protected void calcSize(int suggestedWidth)
    {
       minHeight =100;
       minWidth = suggestedWidth;
       if(data == null) return;
       double bars;
       int suggestBarsWidth;
       int suggestBarWidth;
       int useMin;
       int useMax;

       double minX;
       double maxX;

       double roundHeight;

       maxX=curLims.ux;
       minX=curLims.lx;
       dx=data.getBarDelta();
       dx2=dx/2F;
       bars = (maxX-minX+dx)/(dx);  //add dx b/c bars centered on integers

       dx = data.getBarDelta() - data.getBarSpace();
       if(dx == 0F)
         dx = data.getBarDelta();
       dx2=dx/2F;
       suggestBarsWidth = suggestedWidth - (2 * outerMargin + yaxisWidth + yaxis.axisWidth);
       suggestBarWidth = Math.round(Math.round(Math.floor(suggestBarsWidth/bars)));
       barWidth = suggestBarWidth;

       useMin = minBarWidth;
       if (data.getBarSpace() > 0)
           useMin=Math.round(Math.round(useMin/data.getBarSpace()));

       useMax = maxBarWidth;
       if (data.getBarSpace() > 0)
           useMax=Math.round(Math.round(useMax/data.getBarSpace()));

       if(suggestBarWidth < useMin)
           barWidth = useMin;
       if(suggestBarWidth > useMax)
           barWidth = useMax;

       int calcBarWidth = barWidth;
       if (barWidth==2)
           calcBarWidth=4;
      barsWidth = Math.round(Math.round(bars*calcBarWidth));

      //now the actual height or negative height of the bars
      roundHeight = data.getMaxHeight();
      roundHeight = RoundUtil.round(roundHeight,.25*roundHeight);

      minWidth = 2*outerMargin + yaxisWidth + yaxis.axisWidth + barsWidth;
      if (minWidth < suggestedWidth)
          minWidth  = suggestedWidth;

      if (data.getBarDelta() < 1)
       {
           int sigdig = 1;
           if(data.getBarDelta() < .01)
               sigdig=3;
           else if (data.getBarDelta() < .1)
               sigdig=2;
	       dfmt.setMaximumFractionDigits(sigdig);
       }

      long irh = Math.round(Math.round(roundHeight));
      VertAxis vertAxis = (VertAxis) yaxis;
      vertAxis.setLongLabel(""+dfmt.format(irh), this);
      yaxisWidth = vertAxis.getPreferredWidth(this);

      xaxisHeight = ((HorizAxis) xaxis).getPreferredHeight(this);

      axisfm = getFontMetrics( axisFont );

      calcSizeDone=true;
   }
    /**
     * Recomputes from the data, resetting limits if recalcLims is set, and repaints.
     */
    public void fit()
    {
      calcSize();
      repaint();
    }

    /**
     * Divides the y span by zoomOutFactor. With showNegative both limits keep their share of the
     * span around zero: ly -20, uy 80 and factor 2 give -10..40. Otherwise the lower limit stays
     * and the upper one moves.
     */
    public void zoomInY()
    {

    double ytent = curLims.uy - curLims.ly;
    double fracPositive = curLims.uy / ytent;
    double fracNegative = curLims.ly / ytent;
    ytent=ytent/zoomOutFactor;

    if (showNegative) {
        curLims.uy = fracPositive*ytent;
        curLims.ly = fracNegative*ytent;
        }
        else
      {curLims.uy=curLims.ly+ytent;}
      repaint();
    }

    /**
     * Same as zoomInY but multiplies the span, so ly -20, uy 80 and factor 2 give -40..160.
     */
    public void zoomOutY()
    {
    double ytent = curLims.uy - curLims.ly;
    double fracPositive = curLims.uy / ytent;
    double fracNegative = curLims.ly / ytent;
    ytent=ytent*zoomOutFactor;

    if (showNegative) {
        curLims.uy = fracPositive*ytent;
        curLims.ly = fracNegative*ytent;
        }
        else
      {curLims.uy=curLims.ly+ytent;}
      repaint();
    }

    /**
     * Stores the result for getPreferredSize; until this runs, prefWidth is 0.
     */
    public int getPreferredWidth(int winwidth)
   {
       calcSize(winwidth);
       prefWidth = minWidth;
       return minWidth;
   }

    public Dimension getPreferredSize()
   {
       Dimension d= super.getPreferredSize();
       d.width=prefWidth; //width as computed by getPreferredWidth()
       return d;
   }

    public HistoDatable getData() {
     return data;
    }

    public void setData(HistoDatable newdata)
    {
        setData(newdata,true);
    }

    /**
     * The old data is finalized first, with an optional MemCleaner pass. recalcLims is forced true
     * so the new data always sets the limits, then it is restored. invalidate asks for a new
     * layout.
     */
    public void setData(HistoDatable newdata, boolean doMemCleaner)
    {
        if(data != null)
        {
           data.finalize();
           if (doMemCleaner) MemCleaner.cleanup();
        }

        data = newdata;

        boolean saveFlag=recalcLims;
        recalcLims=true;
        calcSize();
        recalcLims=saveFlag;
        invalidate();
    }

    /**
     * Narrows the x limits when bars at minimum width cannot fit. Example: a range of 100 with
     * delta 1 is 100 bars; at 5 px that needs 500 px. With 400 px available, 80 bars fit, so the
     * limits become low..low+80. The lower limit never moves.
     */
    public void setBounds(int x0, int y0, int w, int h)
    {
       if(data == null || xaxis == null)
         super.setBounds(x0,y0,w,h);
       else {
          int useMin = minBarWidth;        //not worry about maxBarWidth for our purposes
          // Widths of 1 or 2 are doubled, in line with the 2-to-4 rule in calcSize.
          if (useMin <= 2)
              useMin = 2 * useMin;
          double low = xaxis.mcr.lx;   //lowest x in current limits
          double curRange = xaxis.mcr.ux - low;   //total range for xaxis as is
          double worldper =  data.getBarDelta();   //one bar wide, in world terms
          int numbars = Math.round(Math.round(curRange/worldper));  //number of bars that fit into curRange
          int limsNeed = useMin*numbars;
          int avail = w-outerMargin-rightMargin;
          if(limsNeed > avail) {
            numbars = avail / useMin;  //how many bars will fit instead
            curRange = numbars * worldper;
            setCurLimitsX(low,low+curRange);
            super.setBounds(x0,y0,w,h);
          }
          else
            super.setBounds(x0,y0,w,h);
       }
    }

    /**
     * Bars rise from the lower y limit, or from zero when that limit is negative. A bar's own
     * color overrides barColor.
     */
    public void paintData(Graphics g)
    {
        double lowy = curLims.ly;
        if(curLims.ly < 0)
			lowy = 0;

        int numBars = data.getNumBars();
        for(int i=0;i<numBars;i++)
        {
           Color c;
           if (data.getBarColor(i) != null) {
              c = data.getBarColor(i);
           } else {
              c = barColor;
           }
           drawBar(g, data.getBarX(i), lowy, data.getBarHeight(i),c,barEdgeColor);
        }
    }

    /**
     * The shaded background is painted first so the grid draws over it.
     */
    public void paintGrid(Graphics g)
    { paintBarBg(g);
      super.paintGrid(g);
    }

   /**
    * A forced width is returned as is; otherwise this is the pixel span of dx at the middle of the
    * x limits.
    */
   public int getBarPixelWidth () {
      if (minBarWidth==maxBarWidth)
          return minBarWidth;
      double x = (curLims.ux + curLims.lx)/2;
      int x0 = xaxis.w2p(x-dx2);
      int x1 = xaxis.w2p(x+dx2);
      int pw = x1 - x0;
      return pw;
   }

   /**
    * A run spans from the left edge of its first bar to the right edge of its last bar. It is
    * padded 1 px on each side, or 2 px with lollipops so the dot is covered, and is one pixel
    * wider when outlines are drawn. It covers the full plot height.
    */
   private void paintBarBg(Graphics g) {
       if (data == null)
        return;
    int numBars = data.getNumBars();
        boolean onFlag = false;
        int shadepx0 = 0;
        int shadepx1 = 0;
        for (int i = 0; i <= numBars; i++) {
            // Runs of shaded bars next to each other are merged into one rectangle. The pass one
            // past the last bar closes a run still open there.
            boolean thisOn = i < numBars && data.getDrawCode(i) == HistoRec.DRAW_SHADED_BG;
            if (thisOn && !onFlag) {
                //turn on!
                onFlag = true;
                int[] x0w = getBarX0width(data.getBarX(i));
                shadepx0 = x0w[0];
            } else if (!thisOn && onFlag) {
                //turn off!
                onFlag = false;
                int[] x0w = getBarX0width(data.getBarX(i-1));
                shadepx1 = x0w[0] + x0w[1];
                if(showLollipops) {
                   shadepx0 -=2;  //beyond the dot
                   shadepx1 +=2;  //beyond the dot
                } else {
                    shadepx0-=1;  //beyond the bar
                    shadepx1+=1;  //beyond the bar
                }
                int pw = shadepx1 - shadepx0;
                if (outlineFlag && pw > 3)  //might have to extend more if drawing a box-edge around each bar
                    pw++;
                g.setColor(shadedBgColor);
                fillRect(g, shadepx0, drawp0.y, pw, drawp1.y - drawp0.y);
            }
        }
   }

   /**
    * Returns the left pixel and pixel width of a bar at world x wx. The width is at least 1 and at
    * least minBarWidth, and exactly maxBarWidth when widths are forced. If the left edge is more
    * than 1 px off the centre, it is recentred: centre 100 and width 6 give 97.
    */
   private int[] getBarX0width (double wx) {
            int[] x0w = new int[2];
            int x0 = xaxis.w2p(wx-dx2);
            int x1 = xaxis.w2p(wx+dx2);
            int xcenter = xaxis.w2p(wx);
            int pw = x1-x0;
            if (pw <1)  pw=1;
            if(pw < minBarWidth)
                pw = minBarWidth;
            if(maxBarWidth == minBarWidth)
                pw = maxBarWidth;
            if(Math.abs((xcenter-pw/2)-x0)>1)
                x0=xcenter-pw/2;   //so that pixel center is centered under actual x position in world coordinates
            x0w[0] = x0;
            x0w[1] = pw;
            return x0w;
   }

   /**
    * The top is clipped at the upper y limit and marked truncated, which suppresses the dot. A
    * negative bar with showNegative (base 300, end 350, so ph -50) is swapped to span 300..350 and
    * gets its dot at the bottom. Any other bar under 2 px is drawn 1 px tall on its base.
    */
   public void drawBar(Graphics g, double x, double wy0, double h, Color c, Color edgeC)
   {
        boolean truncHeight=false;
        boolean doty0=false;

        int[] x0w = getBarX0width(x);
        int x0 = x0w[0];
        int pw = x0w[1];
        int y1 = yaxis.w2p(h);  //pixel
        int y0 = yaxis.w2p(wy0);  //pixel

        int ymax=yaxis.w2p(curLims.uy);

        if (y1 < ymax) {
            y1=ymax;
            truncHeight=true;
        }

        int ph = y0-y1;

        if(ph < 2) {
            if (showNegative && ph <0) {
                int swap=y1;
                if (y0 < drawp0.y)
                    y0=drawp0.y;
                y1=y0;
                y0=swap;
                ph=y0-y1;
                doty0=true;
            } else {
                ph=1;
                y1=y0-ph;
            }
        }

        boolean dotThem = showLollipops && !truncHeight;

        g.setColor(c);
        fillRect(g, x0, y1, pw, ph);

        if ( outlineFlag && pw>3) {
            g.setColor(edgeC);
            drawRect(g, x0, y1, pw, ph);
        }

        if(dotThem) {
            g.setColor(c);
            int y=y1;
            if (doty0)
                y=y0;
            // The dot is a square pw+2 wide, reaching 1 px past the bar on each side.
            fillRect(g, x0-1, y-1, pw+2, pw+2);
        }

   }

    public int getMyNLines(){return 2;}

    /**
     * Uses the tracker label if set, then the axis label with " = ", then a default.
     */
    public String getPrefix(int nline)
    {
        if(nline == 0)
          if (xtrackerLabel!= null) {
              return xtrackerLabel;
          } else if (xaxisLabel == null)
            return "x = ";
          else
            return xaxisLabel + " = ";
        else
          if (ytrackerLabel!= null) {
              return ytrackerLabel;
          } else if (yaxisLabel == null)
            return "y = ";
          else
            return yaxisLabel + " = ";
    }

    public String p2s(int nline, int px, int py)
    {
        int val = Math.round(Math.round(xaxis.p2w(px)));

        float dval;
        dval = data.getX((float)xaxis.p2w(px));
        if(dval < data.getMinX()-data.getBarDelta()/2F) //bars start at min for x and are centered on integers
            return "";
        if(dval > data.getMaxX()+data.getBarDelta()/2F)
            return "";
        double wx = xaxis.p2w(px);
        if(wx < curLims.lx)
            return "";
        if(wx > curLims.ux)
            return "";
        if(nline == 0)
        {
          if (getHorizAxis().intAxis)
            return ""+val;
          else
            return ""+dfmt.format(dval);
        }
        else
        {
          dval = data.getHeight(dval);
          return ""+dfmt.format(dval);
        }
    }
    public String toString() {

     StringBuilder buff = new StringBuilder();
     buff.append("HistoPlot[ylabel=");
     if (yaxisLabel == null) {
      buff.append("null");
     } else {
      buff.append(yaxisLabel);
     }
     if (data != null) {
      buff.append(", #bars=").append(data.getNumBars());
     }
     if (trueLims != null) {
      buff.append(", lims=").append(trueLims);
     }
     buff.append(']');
     return buff.toString();
    }


}
