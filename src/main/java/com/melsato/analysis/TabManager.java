package com.melsato.analysis;

import com.melsato.analysis.gui.util.BorderSpacer;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MemCleaner;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * This is a wrapper class to a tabbedPanel control. The intent is to provide a uniform way of including control panels in seqgears.
 * On initialisation all of the tabpanels are created, within which a label is displayed "Not Available". Later these tabpanels are
 * expected to have their contents reset using setContentPane. Relevant tabs are identified by name. They should all be disabled.
 * This class also enables tabs to be switched on and off.
 */
@SuppressWarnings("serial")
public final class TabManager extends JTabbedPane {
    private static final Resources RESOURCES = ResourceFactory.get(TabManager.class);

    private final Map<String, TabRecord> tabs;
    
    private static final String offTooltip = ' ' + RESOURCES.getString("TAB_MGR_NA"); // Not Available
    protected static final String partialTooltip = ' ' + RESOURCES.getString("TAB_MGR_PRELOAD"); // Pre-Loading
    private static final int MARGIN = 10;

    private final Icon iconOn;
    private final Icon iconPartial;

    private final String[] tabLabels;
    private final String[] tabTooltips;
    
    public TabManager(final String[] tabLabels, final String[] tabTooltips) {
        super();

        this.tabLabels = tabLabels;
        this.tabTooltips = tabTooltips;
        this.tabs = new HashMap<String, TabRecord>(10);
        this.iconOn = RESOURCES.getIcon("tabOnIcon");
        this.iconPartial = RESOURCES.getIcon("tabPartialIcon");
        this.setBorder(BorderFactory.createEmptyBorder());
        createStandardTabs();
        this.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    }

    private static JComponent makeEmptyDisplay() {
        final JComponent component = new JLabel(RESOURCES.getString("NOT_AVAILABLE_PERIOD"), SwingConstants.CENTER);
        component.setBorder(BorderFactory.createEmptyBorder());
        return component;
    }

    /**
     * Creates a tab that initially shows a "not available" label, replacing any earlier tab of the same name.
     *
     * @param name the tab name
     * @param tip  the tab tooltip
     */
    private void addTab(final String name, final String tip) {
        final JPanel outer = new JPanel();
        outer.setLayout(new BorderLayout());
        outer.add(new BorderSpacer(TabManager.MARGIN, TabManager.MARGIN), BorderLayout.NORTH);
        outer.add(new BorderSpacer(TabManager.MARGIN, TabManager.MARGIN), BorderLayout.SOUTH);
        outer.add(new BorderSpacer(TabManager.MARGIN, TabManager.MARGIN), BorderLayout.EAST);
        outer.add(new BorderSpacer(TabManager.MARGIN, TabManager.MARGIN), BorderLayout.WEST);
        outer.setName("style:RocheWorkingArea");
        outer.setBorder(BorderFactory.createEmptyBorder());
        
        final JComponent na = makeEmptyDisplay();
        outer.add(na, BorderLayout.CENTER);
        this.addTab(name, outer);
        
        // The new tab was appended last, so its index is the count minus one; this index is stored
        // in the record and used for all later per-tab calls.
        final int id = this.getTabCount() - 1; //start from zero
        this.setToolTipTextAt(id, tip + " - " + offTooltip); //$NON-NLS-1$
        // This switches the policy for every tab, not just the new one; the constructor sets
        // scroll layout again after all tabs are created.
        this.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        // A duplicate name drops the tab just appended and puts the new content in the earlier
        // tab's place, so no index shifts and every record keeps its tab's index.
        final TabRecord oldTr = this.tabs.get(name);
        if (oldTr != null) {
            this.remove(id);
            this.setComponentAt(oldTr.getId(), outer);
            this.setToolTipTextAt(oldTr.getId(), tip + " - " + offTooltip); //$NON-NLS-1$
        }
        final TabRecord tabinfo = new TabRecord(oldTr == null ? id : oldTr.getId(), name, false, na);
        this.tabs.put(name, tabinfo);
    }

    /**
     * Switches off each tab. Called on initialising.
     */
    public final void clearTabs() {
        //skip the overview tab
        for (String tab : this.tabLabels) {
            // The overview tab is matched ignoring case and keeps its content and enabled state.
            if (!tab.equalsIgnoreCase("overview")) {
                clearTab(tab);
            }
        }
        MemCleaner.cleanup();
    }

    public void clearTab(String tabName) {
        TabRecord tabRecord = this.tabs.get(tabName);
        if (tabRecord == null) {
            return;
        }

        JComponent oldContent = tabRecord.getContent();

        // The parent is the bordered outer panel built in addTab; content must sit in its CENTER
        // slot for the swap to work.
        Container parent = oldContent.getParent();
        
        oldContent.setVisible(false);
        parent.remove(oldContent);
        // Old content that implements Finalizable gets an explicit finalize call here, after it
        // has been detached.
        if (oldContent instanceof Finalizable) {
            ((Finalizable) oldContent).finalize();
        }
        
        JComponent newContent = TabManager.makeEmptyDisplay();
        parent.add(newContent, BorderLayout.CENTER);
        tabRecord.setContent(newContent);
        int tabIndex = tabRecord.getId();
        // Replaces the whole tooltip with the not-available text, dropping the tab's own
        // description set in addTab.
        this.setToolTipTextAt(tabIndex, TabManager.offTooltip);
        this.setIconAt(tabIndex, null);
        this.setEnabledAt(tabIndex, false);
    }
    
    public final void setToolTip(final String tabname, final String tooltip) {
        final TabRecord tabRecord = this.tabs.get(tabname);
        if (tabRecord != null) {
            this.setToolTipTextAt(tabRecord.getId(), tooltip);
        }
    }

    /**
     * Replaces the "not available" label with a new JPanel if necessary.
     * @param forTab the tab name
     * @return JPanel
     */
    public final JPanel getContentPane(final String forTab) {
        // An unknown tab name gives a null record and a NullPointerException below; the same holds
        // for the other lookups that do not check for null.
        final TabRecord tabRecord = this.tabs.get(forTab);
        JComponent current = tabRecord.getContent();
        // A JLabel marks the placeholder, so a caller that sets a JLabel as real content will have
        // it replaced here and reported unavailable by isAvailable.
        if (current instanceof JLabel) { // JLabel a Not Available
            Container parent = current.getParent();
            current.setVisible(false);
            parent.remove(current);
            JPanel panel = new JPanel();
            parent.add(panel, BorderLayout.CENTER);
            tabRecord.setContent(panel);
        }
        // Throws ClassCastException if the content set earlier through setContentPane is not a
        // JPanel.
        return (JPanel) tabRecord.getContent();
    }

    /**
     * Returns the current content of the tab.
     * @param forTab the tab name
     */
    public final JComponent inquireContentPane(final String forTab) {
        final TabRecord tabRecord = this.tabs.get(forTab);
        return tabRecord.getContent();
    }

    /**
     * Checks whether a pane has anything in it yet.
     * @param forTab the tab name
     */
    public final boolean isAvailable(final String forTab) {
        final TabRecord tabRecord = this.tabs.get(forTab);
        return !(tabRecord.getContent() instanceof JLabel);
    }
    
    public final void toTop(final String tabName) {
        final TabRecord tabRecord = this.tabs.get(tabName);
        this.setSelectedIndex(tabRecord.getId());
    }

    /**
     * This is the main method to be used to tell the tab manager that it now contains something on that tab. The tab is enabled
     * and marked with the "on" icon.
     *
     * @param forTab   the tab name
     * @param contents the object to be added
     * @param toolTip  what to display in the tab's tooltip
     */
    public final void setContentPane(final String forTab, final JComponent contents, final String toolTip) {
        final TabRecord tabRecord = this.tabs.get(forTab);
        JComponent current = tabRecord.getContent();
        Container parent = current.getParent();
        // Unlike clearTab, the old content is neither hidden nor finalized before being swapped
        // out.
        parent.remove(current);
        parent.add(contents, BorderLayout.CENTER);
        tabRecord.setContent(contents);
        tabRecord.setEnabled(true);
        int tabIndex = tabRecord.getId();
        this.setIconAt(tabIndex, this.iconOn);
        this.setToolTipTextAt(tabIndex, toolTip);
        this.setEnabledAt(tabIndex, true);
    }

    public final void setPartialIcon(final String forTab) {
        final TabRecord tabRecord = this.tabs.get(forTab);
        this.setIconAt(tabRecord.getId(), this.iconPartial);
    }

    private void createStandardTabs() {
        // tabTooltips must have at least as many entries as tabLabels, or indexing it throws.
        for (int i = 0; i < this.tabLabels.length; i++) {
            addTab(this.tabLabels[i], this.tabTooltips[i]);
            // A duplicate label reuses its earlier tab, so the index comes from the tab's record.
            this.setEnabledAt(this.tabs.get(this.tabLabels[i]).getId(), false);
        }
    }

}
