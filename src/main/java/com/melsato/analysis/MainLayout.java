package com.melsato.analysis;

import com.melsato.analysis.gui.util.PicturePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements a custom layout.
 */
public class MainLayout implements LayoutManager2 {
    private static final Log log = LogFactory.getLog(MainLayout.class);
	
    // Position names accepted by this layout
    
    public static final String BOTTOM_LOGO = "BottomLogo";
    public static final String BIG_MIDDLE = "BigMiddle";
    public static final String LEFT_TOP_LOGO = "LeftTopLogo";
    
    // State:
    
    private PicturePanel bottomLogo = null;
    private PicturePanel leftTopLogo = null;
    private Component bigMiddle = null;
    
    // Constants:
    
    private int interMargin = 0; // pixels between sections
    private int outerMargin = 4; // pixels around edges
    private int topMargin = 4; // pixels above middle

    public void addLayoutComponent(String name, Component comp) {
        // BIG_MIDDLE accepts any Component; the other positions must be PicturePanels or the
        // component is ignored with a warning.
        if (name.equals(BIG_MIDDLE)) {
            bigMiddle = comp;
        } else if (!(comp instanceof PicturePanel)) {
            log.warn("MainLayout needs a PicturePanel in position " + name + ", got " + comp);
        } else if (name.equals(BOTTOM_LOGO)) {
            bottomLogo = (PicturePanel)comp;
        } else if (name.equals(LEFT_TOP_LOGO)) {
           leftTopLogo = (PicturePanel)comp;
        } else {
            log.warn("MainLayout doesn't know what " + name + " means for component " + comp);
        }
    }
    
    /** This is an alternate pathway to add components into this layout manager.
     * Constraints can only be a String instance, which must be one of the constants
     * from this class.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
    	// Non-String constraints, including null, are logged and the component is not registered.
    	if (!(constraints instanceof String)) {
            log.warn("MainLayout only accepts String type constraints, passed : " + constraints);
    	} else {
    		// No reason to reproduce this code.
    		addLayoutComponent((String)constraints, comp);
    	}
	}

	public float getLayoutAlignmentX(Container target) {
        return .5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return .5f;
    }

    public void invalidateLayout(Container target) {
    }

    /** Layout the three main panels, skipping the non-visible ones. */
    
    public void layoutContainer(Container parent) {
        // The middle panel starts at full size and shrinks by the height of each visible logo.
        Dimension size = parent.getSize();
        int lspace = 0;

        // Set everything to entire size anyway, then adjust.
        
        int midw = size.width - 2 * outerMargin; 
        int midh = size.height - 2 * interMargin;

        int midx = outerMargin;
        int midy = interMargin;
        
        if ((leftTopLogo != null) && leftTopLogo.isVisible()) {
           Dimension d = leftTopLogo.getImageSize();
           // The logo is clamped so it cannot be taller than the container.
           if (d.height > size.height) {
              d.height = size.height;
           }
           midy = midy + d.height;
           midh = midh - d.height;
           // The top logo is right-aligned at y=0 and keeps the width of its image.
           leftTopLogo.setBounds(size.width-d.width, 0, d.width, d.height);
           lspace = lspace + d.height;
        } else {
           midh = midh - topMargin;
           midy = midy + topMargin;
        }


        if ((bottomLogo != null) && bottomLogo.isVisible()) {
            int h = bottomLogo.getImageSize().height;
            if (h > size.height) {
               h = size.height;
            }
            bottomLogo.setBounds(0, size.height - h, size.width,  h);
            midh = midh - h;
            lspace = lspace + h;
         }
        
        if ((bigMiddle != null) && bigMiddle.isVisible()) {
            // if less than twice the whole top/bottom region, fill whole region
            if (midh < (2 * lspace)) {
               midh = size.height - 2 * outerMargin;
               midy = outerMargin;
            }
            // If still too small, fill component regardless of size
            if (midh < 50) {
               midy = 0;
               midh = size.height;
            }
            bigMiddle.setBounds(midx, midy, midw, midh);
        }
    }

    /**
     * Every size query reports the container's current size, so the layout never asks the parent
     * for a different size.
     */
    public Dimension maximumLayoutSize(Container target) {
        return target.getSize();
    }

    public Dimension minimumLayoutSize(Container parent) {
        return parent.getSize();
    }

    public Dimension preferredLayoutSize(Container parent) {
        return parent.getSize();
    }

    /** Removes the component, matched by reference. */
    public void removeLayoutComponent(Component comp) {
        if (comp == bigMiddle) {
            bigMiddle = null;
        } else if (comp == bottomLogo) {
            bottomLogo = null;
        } else if (comp == leftTopLogo) {
        	leftTopLogo = null;
        }
    }
}
