/*
 * Shows the globally loaded wells as colored overlays on an image tab, with a per-region density
 * summary that can be saved as PNG or TSV. initialize loads the wells into SGGlobal.wells, builds
 * the color chooser and the summary, and ends by selecting the Status show type. The current show
 * type is the shared state: setShowType passes it to the color chooser, both image views and the
 * tracker, and colorFor and mouseValueFor read it. showFlowgram keeps one reused window per kind,
 * a plain flowgram or a tri-flowgram for control wells, and hides the other. setShowType needs
 * initialize and both views to have run first, since it uses the chooser and casts the views.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.gui.image.FrameTableModel;
import com.melsato.analysis.gui.image.ImageTab;
import com.melsato.analysis.gui.plotsum.TestTab;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.analysis.wells.WellLoader;
import com.melsato.analysis.wells.WellShowType;
import com.melsato.analysis.wells.WellStatus;
import com.melsato.analysis.wells.Wells;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//-------------------------------------------------------------------|

@Deprecated
@SuppressWarnings({"NonTrivialStaticFieldInitializer", "NonTrivialStaticFieldInitializer"})
public class WellsTab extends ImageTab
{
    // Starts at Status and is set back to Status at the end of initialize; overlay colors and
    // hover text both read it.
    private WellShowType wellShowType = WellShowType.Status;
    
    // Kept so that a loader still held from an earlier call is cancelled before a new one replaces
    // it.
    private WellLoader wellLoader = null;

    // Maps combo box indexes back to show types; populateOptions and disableShows both rebuild it.
    private Vector<WellShowType> showOptionVector;
    
    private WellColor wellColor;
    
    private static final Log LOG = LogFactory.getLog(WellsTab.class);
    private static final Resources RESOURCES = ResourceFactory.get(WellsTab.class);
    private static final Resources RESOURCES_ANALYSIS = ResourceFactory.get(Utilities.class);

    public static final int WELL_DIAMETER = 3;
    
    // One window of each kind, created on first use and then refilled with setData; showFlowgram
    // leaves at most one of the two visible.
    private Flowgram flowgram;
    private ControlTriFlowgramWell triFlowgram;
    
    WellColorChooser wellColorChooser;
    
    // Created by makeSummary and read by both summary exports, so those exports need initialize to
    // have reached makeSummary.
    private WellsTabSum wellsTabSum;
    
    //----------------------------------------------------------|
    // Constructors
    
    public WellsTab(ImageTab imageTab)
    {
        super(imageTab);
    }


    //----------------------------------------------------------|
    // Methods
    
    public void initialize()
    {
        super.initialize();
        wellColor = new WellColor();

        //add the color chooser
        wellColorChooser = new WellColorChooser()
        {
            // Each color choice marks both views for regeneration so they redraw with the new
            // colors.
            @Override
            protected void choiceMade()
            {
                refreshImageOverlays();
            }
        };

        wellColorChooser.initialize();
        JScrollPane wellColorChooserScroller = new JScrollPane(wellColorChooser);
        wellColorChooserScroller.setBorder(BorderFactory.createEmptyBorder());
        wellColorChooserScroller.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        wellColorChooserScroller.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        wins.add(wellColorChooserScroller, "COLORS");

        // Declared outside the try so that the catch can finish this progress entry.
        final Object summaryProgressKey = new Object();
        try
        {
            final Object loadProgressKey = new Object();

            if (wellLoader != null)
            {
                wellLoader.cancel();
            }

            // The loader fills SGGlobal.wells; run is called directly, so the summary below is
            // built only after loading has returned.
            wellLoader = new WellLoader(SGGlobal.wells, WellLoader.Mode.LoadWells);
            AllGlobal.progressModel.start(loadProgressKey, false);
            AllGlobal.progressModel.setText(loadProgressKey, RESOURCES.getString("WELLS_REGION"));
            AllGlobal.progressModel.setProgress(loadProgressKey, 0.0);

            wellLoader.setProgress(AllGlobal.progressModel, loadProgressKey);
            wellLoader.run();

            AllGlobal.progressModel.start(summaryProgressKey, false);
            AllGlobal.progressModel.setText(summaryProgressKey, RESOURCES.getString("WELLS_DENSITY"));
            AllGlobal.progressModel.setProgress(summaryProgressKey, 0.0);

            // A negative count means the region count is unset; it is taken from the wells only
            // then, so a count already set is kept.
            if (AllGlobal.numRegions < 0)
            {
                AllGlobal.numRegions = SGGlobal.wells.getNumRegions();
            }

            makeSummary();

            // The frame table is filled here only for a slave tab that has no master.
            if (amSlave && slaveOf == null)
            {
                populateTable();
            }

            // Runs after loading, because it asks the loaded wells which optional show types they
            // offer.
            disableShows();
            resetTitle();

            AllGlobal.progressModel.finish(summaryProgressKey);
        }
        catch (final Exception e)
        {
            if (wellLoader != null)
            {
                wellLoader.cancel();
            }
            // The tab goes on with what was loaded; the user is told that the wells failed.
            AllGlobal.progressModel.finish(summaryProgressKey);
            LOG.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(AllGlobal.mainFrame, e.toString(),
                RESOURCES.getString("WELLS_LOAD_FAILED"), JOptionPane.ERROR_MESSAGE);
        }

        // Update the flowgram button of the test fragments tab, if that tab exists
        Object tab = AllGlobal.tabManager.getContentPane(RESOURCES_ANALYSIS.getString("TEST_FRAGMENTS"));
        // Skipped when no tab of that name is found or the tab found is not a TestTab.
        if (tab != null && tab instanceof TestTab)
        {
            TestTab testTab = (TestTab)tab;
            testTab.updateFlowgramButtonStatus();
        }

        // Reached after a load failure as well, so the chooser and views still switch to Status.
        setShowType(WellShowType.Status);
    }

    // A slave tab takes its frame table from ImageTab; any other tab gets one frame record per
    // flow character of the wells.
    public FrameTableModel makeFrameTableModel()
    {
        FrameTableModel tableModel;
        if(slaveOf != null)
        {
            tableModel = super.makeFrameTableModel();
        }
        else
        {
            List<FrameRecord> frameList = makeFrameList();
            tableModel = new FrameTableModel(frameList);
        }
        return tableModel;
    }

    // Builds one FrameRecord per flow character, naming 'P' as "PPI" and any other character by
    // itself, with a frame number that starts at 5 and steps by a rule that depends on the run
    // kind.
    private List<FrameRecord> makeFrameList()
    {
        List<FrameRecord> frameList = new ArrayList<>();
        final char[] flowChars = getWells().getFlowChars();
        boolean isGS20 = false;
        
        // With fewer than 250 flows, numbering starts at 9 and steps by 2, so the first three
        // frames get 9, 11 and 13.
        int flowNum = 5; // 0 based
        if (flowChars.length < 250)
        { // fewer than 250 flows: GS20 run
            isGS20 = true;
            flowNum = 9; // 0 based
        }

        FrameRecord frame;
        for (final char fChar : flowChars)
        {
            String flowName;
            if (fChar == 'P')
            {
                flowName = "PPI";
            }
            else
            {
                flowName = "" + fChar;
            }
            frame = new FrameRecord(flowName, null, flowNum);
            frameList.add(frame);
            
            // Otherwise each step is 1, except for a 'P' met while the number is below 10, which
            // steps by 3. Flows starting P, P, T, A get 5, 8, 11, 12: the second P, at 8, still
            // steps by 3.
            if (!isGS20 && fChar == 'P' && flowNum < 10)
            {
                flowNum += 3;
            }
            else if (!isGS20)
            {
                flowNum += 1;
            }
            else
            {
                flowNum += 2;
            }
        }
        
        return frameList;
    }

    // Hides the tracker and both flowgram windows, then drops the windows so that a later
    // showFlowgram builds new ones, before running ImageTab's own finalize.
    public void finalize()
    {
        if (tracker != null)
        {
            tracker.setVisible(false);
        }

        if (flowgram != null)
        {
            flowgram.setVisible(false);
            flowgram.finalize();
        }
        flowgram = null;
        
        if (triFlowgram != null)
        {
            triFlowgram.setVisible(false);
            triFlowgram.finalize();
        }
        triFlowgram = null;
        
        super.finalize();
    }


    public void showFlowgram(final WellFlowgram wellFlowgram, final Well well)
    {
        // The window text is the show type's label, then " = ", then the same value the hover text
        // gives for this well.
        String wellStatus = wellShowType.getStatusLabel() + " = " + mouseValueFor(well);
        
        // A control DNA well gets its fragment name appended. Only when that name differs from
        // CF_NONE does the well go to the tri-flowgram, which hides the plain one and returns
        // early.
        if(well.getStatusType() == WellStatus.ControlDNA)
        {
            wellStatus = wellStatus + " (" + well.getControlFragmentName() + ')';
            if(!well.getControlFragmentName().equals(ControlFragment.CF_NONE))
            {
                if(flowgram != null)
                {
                    flowgram.setVisible(false);
                }
                showTriFlowgram(wellFlowgram, well, wellStatus);
                return;
            }
        }

        // Every other well, including a control well with CF_NONE, uses the plain flowgram and
        // hides the tri-flowgram.
        if(triFlowgram != null)
        {
            triFlowgram.setVisible(false);
        }
        
        // The first call builds the window with the tab's frame title; later calls reuse it
        // through setData.
        if (flowgram == null)
        {
            flowgram = new Flowgram(UIUtilities.getFrameTitle(this), wellFlowgram, well, wellStatus, SGGlobal.wells);
        }
        else
        {
            flowgram.setData(wellFlowgram, well, wellStatus);
        }
    }

    // Builds the tri-flowgram window on first use and refills it on later calls; the caller is the
    // one that hides the plain flowgram.
    public void showTriFlowgram(WellFlowgram wellFlowgram, Well well, String wellStatus)
    {
        if(triFlowgram == null)
        {
            triFlowgram = new ControlTriFlowgramWell(UIUtilities.getFrameTitle(this), well, wellFlowgram, wellStatus);
        }
        else
        {
            triFlowgram.setData(wellFlowgram, well, wellStatus);
        }
    }

    // Colors follow the current show type, so a change made through setShowType recolors every
    // well on the next redraw.
    public final Color colorFor(final Well w)
    {
        return wellColor.colorFor(w, wellShowType);
    }
    

    // Status and DNA both show the well's status label; any other show type takes its text from
    // WellColor for that type.
    public String mouseValueFor(Well w)
    {
        String res;
        
        if (wellShowType == WellShowType.Status || wellShowType == WellShowType.DNA)
        {
            res = w.getStatusType().getStatusLabel();
        }
        else
        {
            res = WellColor.mouseValueFor(w, wellShowType);
        }
        
        return res;
    }
    

    // Builds the summary table in a scroll pane and a toolbox with PNG and TSV buttons, adding
    // each to wins under its own key. WellsTabSum reads the wells when it is constructed, so this
    // must run after loading.
    private void makeSummary()
    {
        wellsTabSum = new WellsTabSum();

        SGScrollPane sp = new SGScrollPane(wellsTabSum);

        wins.add(sp, "SUMMARY");

        JPanel toolbox2 = new JPanel();
        toolbox2.setVisible(true);
        toolbox2.setLayout(new ToolboxLayout(toolbox2, 1));
        toolbox2.setName("style:RocheWorkingArea");

        AbstractButton button;

        // Sum PNG
        button = Utilities.createButton(RESOURCES.getString("PNG_SUM_TOOLTIP"), RESOURCES.getIcon("pngsnapshot"));
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                pngOutputSummary();
            }
        };
        button.addActionListener(al);
        toolbox2.add(button);

        // Sum TSV
        button = Utilities.createButton(RESOURCES.getString("TSV_SUM_TOOLTIP"), RESOURCES.getIcon("tsv"));
        al = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                tsvOutputSummary();
            }
        };
        button.addActionListener(al);
        toolbox2.add(button);

        wins.add(toolbox2, "TOOLBOX2");
    }


    public void pngOutputSummary()
    {
        new SavePngDialog(RESOURCES.getString("PNG_SUM_PROMPT"), "wells_sum.png", wellsTabSum);
    }


    // The TSV rows come from the summary's layout, which is the TableLayout that WellsTabSum sets
    // in its constructor, cast to WriteTSVable.
    public void tsvOutputSummary()
    {
        new SaveTSVDialog(this, RESOURCES.getString("TSV_SUM_PROMPT"),"Average Well Density by Region",
            Utilities.getLocComments(), "wells_sum.xls", (WriteTSVable)wellsTabSum.getLayout());
    }


    // Returns the same shared object that the loader fills and the summary reads.
    public static Wells getWells()
    {
        return SGGlobal.wells;
    }

    /**
     * Returns whether the analysis output is there for this tab.
     *
     * @return true if the wells data can be loaded from the analysis directory
     */
    public static boolean isDataAvailable()
    {
        return WellLoader.isDataAvailable(SGGlobal.analysisDirPath);
    }

    public WellShowType getShowType()
    {
        return wellShowType;
    }

    // The chooser gets the choices for the new type, the layout is revalidated, both views and the
    // tracker take the type, and the overlays are redrawn last so they use it. The casts need the
    // views made by makeThumb and makeBigComponent.
    protected void setShowType(WellShowType wellShowOption)
    {
        wellShowType = wellShowOption;
        wellColorChooser.setWellColorChoices(wellColor.getWellColorChoices(wellShowOption));
        invalidate();
        wins.revalidate();

        // Pass the show type on to both views
        ((WellOverviewPanel) thumb).setShowType( wellShowType );
        ((WellBigImage) bigView).setShowType( wellShowType );

        tracker.updatePrefix();
        refreshImageOverlays();
    }

    // Each view is interrupted, marked to regenerate and has its annotation shown before the
    // repaint; the null checks let this run when either view has not been made.
    protected void refreshImageOverlays()
    {
        if (bigView != null)
        {
            WellBigImage wbi = (WellBigImage) bigView;
            wbi.interrupt();
            wbi.setNeedsRegeneration(true);
            wbi.setAnnotationVisible(true);
        }
        if (thumb != null)
        {
            WellOverviewPanel wop = (WellOverviewPanel) thumb;
            wop.interrupt();
            wop.setNeedsRegeneration(true);
            wop.setAnnotationVisible(true);
        }
        this.repaint();
    }
    // The overlays are marked for regeneration before the new image is handed to ImageTab.
    protected void showImage(final BufferedImage image, FrameRecord frameRec)
    {
        refreshImageOverlays();
        super.showImage(image, frameRec);
    }


    // Rebuilds the show list with every type declared before Incomplete, then adds Incomplete and
    // CarryForward only when the loaded wells offer them.
    protected void disableShows()
    {
        if (showOptionVector == null)
        {
            showOptionVector = new Vector<WellShowType>();
        }
        showOptionVector.removeAllElements();
        for (WellShowType wellShowType : WellShowType.values())
        {
            if (wellShowType == WellShowType.Incomplete)
            {
                break;
            }
            showOptionVector.add(wellShowType);
        }

        if (SGGlobal.wells.isIncompleteAvailable())
        {
            showOptionVector.add(WellShowType.Incomplete);
        }
        
        if (SGGlobal.wells.isCarryForwardAvailable())
        {
            showOptionVector.add(WellShowType.CarryForward);
        }
    }


    // Adds a label row and a combo box of show types, then hands the next free row to ImageTab for
    // its basic options.
    protected void populateOptions(int row)
    {
        optionsPanel.add(new JLabel(RESOURCES.getString("WELLS_SHOW_SHOW"), SwingConstants.LEFT),
                getTableLayoutConstraint(row, 0));
        ++row;

        showOptionVector = new Vector<WellShowType>();
        // This list runs up to and including Incomplete, whereas disableShows adds Incomplete only
        // when the wells offer it.
        for (WellShowType wellShowType : WellShowType.values())
        {
            showOptionVector.add(wellShowType);
            if (wellShowType == WellShowType.Incomplete)
            {
                break;
            }

        }
        JComboBox optionColors = new JComboBox(showOptionVector);
        // Selecting by ordinal only holds while the combo box lists the enum prefix in declaration
        // order; the index is mapped back through the list, which disableShows may refill without
        // Incomplete.
        optionColors.setSelectedIndex(wellShowType.ordinal());

        ActionListener cl = new ActionListener()
        {
            public void actionPerformed(final ActionEvent ae)
            {
                // The selected index is looked up in showOptionVector, so the combo box order and
                // that list must match.
                int newShow = ((JComboBox) (ae.getSource())).getSelectedIndex();

                setShowType(showOptionVector.get(newShow));
            }
        };
        optionColors.addActionListener(cl);

        optionsPanel.add(optionColors, getTableLayoutConstraint(row, 0));
        ++row;

        // Basic
        super.populateOptions(row);
    }


    // A slave tab draws its master's image. The preferred size matches the image so the scroller
    // can reach all of it, and it is left unset when there is no image.
    protected void makeBigComponent()
    {
        if(slaveOf != null)
        {
            image = slaveOf.getImage();
        }
        bigView = new WellBigImage(this, image, 2, 0);
        ((WellBigImage)bigView).initialize();
        
        if(image != null)
        {
            Dimension imageSize = new Dimension(image.getWidth(), image.getHeight());
            bigView.setPreferredSize(imageSize);
        }
        bigView.enableMouseRegions();
    }


    // Builds the overview with the zoom box drawn on it, shows the master's image for a slave tab,
    // and adds the overview to wins under THUMB.
    protected void makeThumb()
    {
        thumb = new WellOverviewPanel(this,
                RESOURCES.getString("DEFAULT_IMAGE"), 0, OVERVIEW_MARGIN);
        thumb.setBackground(Color.black);
        thumb.setPreferredSize( HORIZONTAL_THUMB_SIZE );
        thumb.setBorder(AllGlobal.border);
        thumb.setVisible(true);
        thumb.addRect(zoomBox);
        if(slaveOf != null)
        {
            thumb.setImage(slaveOf.getImage());
        }
        thumb.enableMouseRegions();

        wins.add(thumb, "THUMB");
    }


    // The file name carries the show type's label with its outer spaces trimmed, and the PNG is
    // taken from the big view's viewport.
    public void pngOutputPlot()
    {
        new SavePngDialog(RESOURCES.getString("PNG_PLOT_PROMPT"), "wells_" + wellShowType.getStatusLabel().trim() + ".png", bigScroller.getViewport());
    }


    public String toString()
    {
        return "WellsTab[" + "]";
    }
}
