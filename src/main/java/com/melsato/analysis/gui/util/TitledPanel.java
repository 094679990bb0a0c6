package com.melsato.analysis.gui.util;

import com.melsato.analysis.AllGlobal;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
* This class is used to put a title and a component in a panel.
*/
public class TitledPanel extends JPanel implements GetTitleable {

    /**
     * Null until setContent is called or the content constructor is used.
     */
    private Component content;
    private MarginPanel margin;
    private JLabel title;
    private boolean center;

// METHODS

    /**
    * Constructor.
    * @param wantScroller   ScrollPanel around component?
    * @param center         Center component?
    * @param insets         Insets for contained component.
    */
    public TitledPanel (String title, Component content,
            boolean wantScroller, boolean center, Insets insets) {
        this.center = center;
        this.content = content;
        init( title, wantScroller, insets);
        setContent(content);
    }

    /**
    * Constructor.
    * @param wantScroller   ScrollPanel around component?
    * @param insets         Insets for contained component.
    */
    public TitledPanel (boolean wantScroller, boolean center, Insets insets) {
        this.center = center;
        init( "", wantScroller, insets);
    }

    /**
    * Constructor.
    * @param wantScroller   ScrollPanel around component?
    * @param center         Center component?
    */
    public TitledPanel (String title, boolean wantScroller, boolean center) {
        this.center = center;
        init( title, wantScroller, MarginPanel.defInsets);
    }

    /**
    * Constructor.
    * @param wantScroller   ScrollPanel around component?
    * @param insets         Insets for contained component.
    */
    public TitledPanel (boolean wantScroller, Insets insets) {
        this.center = false;
        init( "", wantScroller, insets);
    }

    /**
    * Constructor.
    * @param wantScroller   ScrollPanel around component?
    */
    public TitledPanel (String title, Component content, boolean wantScroller) {
        this.center = false;
        this.content = content;
        init( title, wantScroller, MarginPanel.defInsets);
        setContent(content);
    }

    /**
    * Main initialization. Called by constructors.
    * @param wantScroller   ScrollPanel around component?
    * @param insets         Insets for contained component.
    */
    private void init(String title, boolean wantScroller, Insets insets) {
        setLayout( new TitledPanelLayout());

        // The trailing space keeps the label from being zero-height when the title is empty, so
        // the layout still reserves a title row.
        this.title = new JLabel(title + ' ', JLabel.CENTER);
        add( this.title, TitledPanelLayout.TITLE);
        // Must run after center is assigned by the constructor, since MarginPanel takes it here.
        margin = new MarginPanel( this.center, insets);

        if (wantScroller) {
            // With a scroller the margin panel gets no border of its own; only the unscrolled path
            // applies AllGlobal.border.
            JScrollPane scroller = new SGScrollPane( margin);
            this.add( scroller, TitledPanelLayout.BIG);
        }
        else {
            margin.setBorder( AllGlobal.border);
            add( margin, TitledPanelLayout.BIG);
        }

        setName("style:RocheWorkingArea");
        margin.setName("style:RocheWorkingArea");
    }

    /**
    * @param c   Component to place inside the margin panel
    */
    public void setContent(Component c) {
        // Removes the old content first so that repeated calls leave only one component in the
        // margin panel.
        if (content != null) {
            margin.remove(content);
        }
        margin.setContent(c);
        content = c;
        // Throws NullPointerException if c is null, after the margin panel has already been
        // updated.
        content.setName("style:RocheWorkingArea");
    }

    // Removes the border of this panel and of the margin panel.
    public void removeBorder() {
        setBorder(BorderFactory.createEmptyBorder());
        margin.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
    * @return Content component, may be null.
    */
    public Component getContent() {
        return content;
    }

    /**
    * @param newTitle   Receives new title
    */
    public void setTitle(String newTitle) {
        title.setText(newTitle);
    }

    public String getTitle() {
        return title.getText();
    }
}
