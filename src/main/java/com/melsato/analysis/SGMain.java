package com.melsato.analysis;

import com.melsato.Configuration;
import com.melsato.analysis.gui.CommonObjectFactory;
import com.melsato.analysis.gui.CommonObjectFactoryImpl;
import com.melsato.analysis.gui.image.ImageTab;
import com.melsato.analysis.gui.plotsum.FilterTab;
import com.melsato.analysis.gui.plotsum.MappingTab;
import com.melsato.analysis.gui.plotsum.ParamLookup;
import com.melsato.analysis.gui.plotsum.ReadLenTab;
import com.melsato.analysis.gui.plotsum.SignalsTab;
import com.melsato.analysis.gui.plotsum.TestTab;
import com.melsato.analysis.gui.wells.WellsTab;
import com.melsato.analysis.wells.ControlFragments;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.analysis.wells.Wells;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the program: opens the main window, takes the run and analysis directories from the
 * arguments or asks for them, loads them and fills one tab per kind of data.
 */
public final class SGMain
{
    private static final Log log = LogFactory.getLog(SGMain.class);
    private static final Resources RESOURCES = ResourceFactory.get(SGMain.class);
    /**
     * Some tab labels and tooltips are looked up in a second resource bundle.
     */
    private static final Resources RESOURCES_ANALYSIS = ResourceFactory.get(Utilities.class);

    private static final String APP_NAME = "sgAnalysis";
    /**
     * Configuration key under which the last chosen directory is remembered.
     */
    private static final String ROOT_KEY = "app.open.dir";

    // files of the analysis directory read at the start
    public static final String ANALYSIS_PARAMS_FILE = "analysisParms.parse";
    public static final String FILTER_METRICS_FILE = "454QualityFilterMetrics.txt";
    public static final String BASE_CALLER_FILE = "454BaseCallerMetrics.txt";
    public static final String RUNTIME_METRICS_FILE = "454RuntimeMetricsAll.txt";

    // tabs, in tab order
    private static final int IMAGES = 0;
    private static final int WELLS = 1;
    private static final int FILTER = 2;
    private static final int READ_LENGTH = 3;
    private static final int MAPPING = 4;
    private static final int SIGNALS = 5;
    private static final int TEST_FRAGMENTS = 6;

    /**
     * The tab indexes above select entries here and in TOOLTIPS, so both arrays must list the tabs
     * in that same order.
     */
    private static final String[] LABELS = {RESOURCES.getString("IMAGES"), RESOURCES.getString("WELLS"),
            RESOURCES.getString("FILTER_METRICS"), RESOURCES.getString("READ_LENGTH"),
            RESOURCES_ANALYSIS.getString("MAPPING"), RESOURCES_ANALYSIS.getString("SIGNALS"),
            RESOURCES_ANALYSIS.getString("TEST_FRAGMENTS")};
    /**
     * The mapping and signals tabs reuse their labels as tooltips. This works because LABELS is
     * declared, and so initialised, first.
     */
    private static final String[] TOOLTIPS = {RESOURCES.getString("IMAGES_TOOLTIP"), RESOURCES.getString("WELLS_TOOLTIP"),
            ResourceFactory.get(FilterTab.class).getString("FILTER_METRICS_TOOLTIP"),
            ResourceFactory.get(ReadLenTab.class).getString("READLEN_METRICS_TOOLTIP"), LABELS[MAPPING], LABELS[SIGNALS],
            ResourceFactory.get(TestTab.class).getString("TEST_FRAGMENTS_TOOLTIP")};

    private SGMain()
    {
    }

    /**
     * @param args the run directory and the analysis directory; each one not given is asked for
     */
    public static void main(String[] args)
    {
        // openWindow must come first: chooseDirectory uses the frame as dialog parent, and load
        // sets its title.
        AllGlobal.userPrefs = new UserPrefs(APP_NAME);
        openWindow();
        // Arguments beyond the second are ignored, and a given path is not checked before loading.
        File runDir = args.length > 0 ? new File(args[0]) : chooseDirectory(RESOURCES.getString("CHOOSE_RUN"));
        File analysisDir = args.length > 1 ? new File(args[1]) : chooseDirectory(RESOURCES.getString("CHOOSE_ANALYSIS"));
        load(runDir, analysisDir);
    }

    /**
     * Builds the main window: the tabs in the middle, the progress display and the Exit button below
     * them, and the glass pane that blocks the window while a task runs.
     */
    static void openWindow()
    {
        JFrame frame = new JFrame(RESOURCES.getString("TITLE"));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new MainLayout());

        // Must exist before load, which marks and fills the tabs through it by label.
        AllGlobal.tabManager = new TabManager(LABELS, TOOLTIPS);

        JButton exit = new JButton(RESOURCES.getString("EXIT"));
        exit.addActionListener(e -> System.exit(0));
        // Built before the panels because its component and glass pane are placed into them below.
        CommonObjectFactory.ProgressObjects progress = new CommonObjectFactoryImpl().getProgressObjects(contentPane, exit);
        AllGlobal.progressModel = progress.getProgressModel();
        AllGlobal.modalModeModel = progress.getModalModeModel();
        frame.setGlassPane(progress.getModalGlassPane());

        JPanel bottom = new JPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
        bottom.add(progress.getProgressComponent());
        bottom.add(Box.createHorizontalGlue());
        bottom.add(exit);
        JPanel middle = new JPanel(new BorderLayout());
        middle.add(AllGlobal.tabManager, BorderLayout.CENTER);
        middle.add(bottom, BorderLayout.SOUTH);
        contentPane.add(middle, MainLayout.BIG_MIDDLE);

        // MainLayout reports the current size as every preferred size, so the frame is sized, not packed
        frame.setSize(1200, 850);
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
        // Published only once visible; a dialog opened before this line gets no parent.
        AllGlobal.mainFrame = frame;
    }

    /**
     * Asks for a directory, starting where the last one was chosen.
     *
     * @return the chosen directory; cancelling ends the program
     */
    private static File chooseDirectory(String title)
    {
        // The starting directory comes from the Configuration entry under ROOT_KEY, which reads as
        // the home directory until one is saved.
        FileChooserRootManager root = new FileChooserRootManager(Configuration.getSingleton(), ROOT_KEY);
        JFileChooser chooser = new JFileChooser(root.getRoot());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(title);
        if (chooser.showOpenDialog(AllGlobal.mainFrame) != JFileChooser.APPROVE_OPTION)
        {
            // Without both directories there is nothing to show, so cancelling ends the whole
            // program.
            System.exit(0);
        }
        // Stored only on approval, so a cancelled chooser leaves the remembered directory as it
        // was.
        root.storeNewRoot(chooser.getSelectedFile());
        return chooser.getSelectedFile();
    }

    /**
     * Loads a run and its analysis into the globals, then builds each tab that has data, in the order
     * the tabs depend on each other.
     */
    static void load(File runDir, File analysisDir)
    {
        // The title ends with the run directory's last name component.
        AllGlobal.mainFrame.setTitle(RESOURCES.getString("TITLE") + " - " + runDir.getName());
        SGGlobal.runDir = runDir;
        SGGlobal.runDirPath = runDir.getPath();
        SGGlobal.analysisDir = analysisDir;
        SGGlobal.analysisDirPath = analysisDir.getPath();

        // A missing or unreadable file leaves its field null, and that null is passed on to
        // getParserFlatMap as it is.
        SGGlobal.analysisParms = parse(analysisDir, ANALYSIS_PARAMS_FILE);
        SGGlobal.analysisMap = ParamLookup.getParserFlatMap(SGGlobal.analysisParms);
        SGGlobal.filterMetrics = parse(analysisDir, FILTER_METRICS_FILE);
        SGGlobal.filterMetricsMap = ParamLookup.getParserFlatMap(SGGlobal.filterMetrics);
        SGGlobal.baseCaller = parse(analysisDir, BASE_CALLER_FILE);
        SGGlobal.baseCallerMap = ParamLookup.getParserFlatMap(SGGlobal.baseCaller);
        SGGlobal.runtimeMetrics = parse(analysisDir, RUNTIME_METRICS_FILE);
        SGGlobal.runtimeMetricsMap = ParamLookup.getParserFlatMap(SGGlobal.runtimeMetrics);

        // the key list must be known before the wells classes and the metrics tabs are touched
        SequenceKeys.getInstance().clear();
        // Clearing first stops a repeated load from keeping the keys of the previous analysis.
        SequenceKeys.getInstance().initialize(SGGlobal.analysisParms);
        SGGlobal.controlFragments = new ControlFragments();
        SGGlobal.wells = new Wells(SGGlobal.analysisDirPath);

        // Stays null when there are no images; the wells and signals tabs receive it either way.
        ImageTab imageTab = null;
        if (ImageTab.hasData())
        {
            // Each tab is marked as loading before its content is built, so it shows as partial
            // during construction.
            preload(IMAGES);
            imageTab = new ImageTab(SGGlobal.runDirPath);
            imageTab.initialize();
            show(IMAGES, imageTab);
        }
        if (FilterTab.hasData())
        {
            preload(FILTER);
            show(FILTER, new FilterTab());
        }
        if (ReadLenTab.hasData())
        {
            preload(READ_LENGTH);
            show(READ_LENGTH, new ReadLenTab());
        }
        if (MappingTab.hasData())
        {
            preload(MAPPING);
            show(MAPPING, new MappingTab());
        }
        // the test fragments tab comes before the wells tab, which enables its flowgram button
        if (TestTab.hasData())
        {
            preload(TEST_FRAGMENTS);
            show(TEST_FRAGMENTS, new TestTab());
        }
        // The signals tab is shown only when wells data exists, and always after the wells tab.
        if (WellsTab.isDataAvailable())
        {
            preload(WELLS);
            WellsTab wellsTab = new WellsTab(imageTab);
            wellsTab.initialize();
            show(WELLS, wellsTab);
            preload(SIGNALS);
            show(SIGNALS, new SignalsTab(imageTab));
        }
    }

    /**
     * @return the parsed file, or null when it is missing or unreadable
     */
    private static ParserFile parse(File dir, String name)
    {
        try
        {
            return ParserFile.parse(new File(dir, name), false);
        }
        catch (ParserFileException e)
        {
            // Logged and returned as null so that one bad file does not stop the other files or
            // tabs from loading.
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Marks a tab as loading, until show puts its content in.
     */
    private static void preload(int tab)
    {
        AllGlobal.tabManager.setPartialIcon(LABELS[tab]);
        // The partial suffix goes only on the tooltip passed here; show passes the plain tooltip
        // again.
        AllGlobal.tabManager.setToolTip(LABELS[tab], TOOLTIPS[tab] + TabManager.partialTooltip);
    }

    private static void show(int tab, JComponent content)
    {
        // Tabs are addressed by label, so the entries of LABELS must be distinct.
        AllGlobal.tabManager.setContentPane(LABELS[tab], content, TOOLTIPS[tab]);
    }
}
