/*
 * Holds the bookkeeping for one tab: its index in the tabbed pane, its name, an enabled flag and
 * the component now shown in its centre, which TabManager swaps through setContent.
 */
package com.melsato.analysis;

import javax.swing.JComponent;

public class TabRecord {

    /**
     * Has no setter, so the index stays right only while the pane's tabs never shift.
     */
    private int tabId;
    private String name;
    private boolean enabled;

    private JComponent content;
    
    public TabRecord(int tabId, String name, boolean enabled, JComponent content) {
        this.tabId = tabId;
        this.name = name;
        this.enabled = enabled;

        this.content = content;
    }
    
    public int getId() {
        return this.tabId;
    }
    
    public String getName() {
        return this.name;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JComponent getContent() {
        return this.content;
    }

    public void setContent(JComponent content) {
        this.content = content;
    }
    
}
