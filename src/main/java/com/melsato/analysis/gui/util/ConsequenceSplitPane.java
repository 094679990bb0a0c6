package com.melsato.analysis.gui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
Upon message by the split pane to vary the split location we
want to have the layout manager versions of the contents give
up the actual size.  We need this converted to layout so still do
a layout percolation up to top or early.
 */
public class ConsequenceSplitPane 
extends JSplitPane
{       
    /**
     * Minus one marks that no request was made; a repeat of the last requested proportion is
     * ignored only while the divider sits where that proportion puts it at the current size.
     */
    private int    lastIntRequest = -1;
    private double lastDoubleRequest = -1;
    Component      oldLeft = null;
    Component      oldRight = null;
    
    public ConsequenceSplitPane(int  newOrientation, Component top, Component bottom)
    {
        super(newOrientation, top, bottom);
        setContinuousLayout(true);
        setBorder(BorderFactory.createEmptyBorder()); 
    }       

    /** Percolate up to first layout managed component or to top
    @param c component to percolate modifications to
    @return Optimal container for layout changes if necessary
    @see doLayout 
    */
    private Component doPercolate(Component c)
    {
        // Walks up the parents and stops at the first container using SplitPaneBigLayout, or at
        // the top of the tree.
        Component up     = c;
        
        Component lastUp = up;
        while ((up = up.getParent()) != null)
        {                   
            lastUp=up;
            if (up instanceof Container) 
            {
                Container container = (Container)up;
                // see if up is doing layout
                if (container.getLayout() instanceof SplitPaneBigLayout)
                {
                    break;
                }
            }
        }
        // lastUp starts as c and is never null here, so this check does not change the result.
        if (lastUp == null) { lastUp = c; }
        return lastUp;
    }

    
    /** @see modification doPercolate */  
    public void setDividerLocation(int i)
    {
        if (i == this.getLastIntRequest()) { return; } // applied already
        this.setLastIntRequest(i);
        
        // The layout root is found before the divider moves, and the layout is run on it
        // afterwards so the parents pick up the new sizes.
        Component percUp = doPercolate(this);
        super.setDividerLocation(i);
        percUp.doLayout();          
    }
        
    /** @see modification doPercolate */ 
    public void setDividerLocation(double d)
    {
        // Tracked separately from the int request, so alternating int and double calls always
        // apply.
        int size = (getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth()) - getDividerSize();
        if (d == this.getLastDoubleRequest() && getDividerLocation() == (int)(size * d)) { return; }
        this.setLastDoubleRequest(d);
        
        Component percUp = doPercolate(this);
        super.setDividerLocation(d);
        percUp.doLayout();
    }

    private double getLastDoubleRequest() {
        return lastDoubleRequest;
    }

    private void setLastDoubleRequest(double lastDoubleRequest) {
        this.lastDoubleRequest = lastDoubleRequest;
    }

    private int getLastIntRequest() {
        return lastIntRequest;
    }

    private void setLastIntRequest(int lastIntRequest) {
        this.lastIntRequest = lastIntRequest;
    }
    
    public void setLeftComponent(Component comp)
    {
        // A direct set clears any remembered component, so a later re-enable restores null.
        oldLeft = null;
        super.setLeftComponent(comp);
    }
    
    public void setRightComponent(Component comp)
    {
        oldRight = null;
        super.setRightComponent(comp);
    }   
    
    public void finalize()throws Throwable
    {
        oldLeft = null;
        oldRight = null;
        super.finalize();
    }
    
    
    /**
    Disables one side of the split pane.
    Disable replaces that side with a message label and
    remembers the old component; enable just sticks the old
    component back in
    */
    public void disableLeftComponent(String message)
    {
        // A second disable keeps the component remembered by the first, so re-enable restores it.
        if (oldLeft == null) { oldLeft = getLeftComponent(); }
        JLabel messageLabel = new JLabel(message, javax.swing.SwingConstants.CENTER);
        super.setLeftComponent(messageLabel);
    }
    
    public void disableRightComponent(String message)
    {
        if (oldRight == null) { oldRight = getRightComponent(); }
        JLabel messageLabel = new JLabel(message, javax.swing.SwingConstants.CENTER);
        super.setRightComponent(messageLabel);
    }
    

    public void reEnableLeftComponent()
    {
        // This goes through the override, which clears oldLeft, so a second re-enable sets null.
        setLeftComponent(oldLeft);
    }
    
    public void reEnableRightComponent()
    {
        setRightComponent(oldRight);
    } 
    
}
