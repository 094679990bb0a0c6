package com.melsato.analysis;

import com.melsato.BaseException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * History navigation class.
 *
 * The <code>NavigationHistory</code> maintains information of a navigation 
 * history. An initially empty list of visited items is maintained. New items
 * are added at the end of the list when navigating from one page to another.
 * Navigation backwards is supported by removing the last item of the list.
 * 
 * <code>PropertyChangeListener</code> support class to indicate changes in 
 * the list.
 *
 */
public class NavigationHistory<HistoryItem>
{
	
	private final static Log LOG = LogFactory.getLog(NavigationHistory.class);
	
    public static final String LIST_PROPERTY = "list";
    public static final String LIST_PROPERTY_SIZE = "listSize";

    /** Enabled. */
    private boolean enabled = true;
    
    /** Change support. */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    
    /** List of visited items. Grows by one when navigating from one
     *  page to another.
     */
    private ArrayList<HistoryItem> visited = new ArrayList<HistoryItem>(200);
    
    /**
     * Constructor.
     */
    public NavigationHistory()
    {
    }
    
    
    /**
     * Add property listener.
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changes.addPropertyChangeListener(listener);        
    }

    /**
     * Remove property listener
     * @param listener 
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changes.removePropertyChangeListener(listener);        
    }

    /**
     * Add item to the end of the history list.
     * @param item   item to add.
     */
    public void add(HistoryItem item)
    {
        // The item is logged even when the history is disabled, so the log shows every navigation
        // attempt, not just recorded ones.
        LOG.debug("'" + item + "'");
    	
        // only update/add a page if enabled.
        if (enabled)
        {
        	
            LOG.debug("Enabled and adding '" + item + "'");
 
            visited.add(item);
            // The old value is null so the event always fires; PropertyChangeSupport suppresses
            // events whose old and new values are equal and non-null.
            changes.firePropertyChange(LIST_PROPERTY, null, item);
        }
    }
    

    /**
     * Clear list of visited items. This list is empty upon returning from this
     * method.
     */
    public void clear()
    {
    	int size = visited.size();
        visited.clear();
        // Listeners get the previous size and 0; clearing an already empty list fires nothing,
        // since old and new values are both 0.
        changes.firePropertyChange(LIST_PROPERTY, size, 0);
    }

    /**
     * Check, if there is another page back.
     * @return true if there is another page back.
     */
    public boolean hasBack()
    {
        // The last item is the current page, so going back needs at least two items; a single
        // entry has nothing before it.
        return visited.size()>1;
    }
    
    public void remove(int index)
    {
        visited.remove(index);
        // The event reports the removed index and that index minus one, not the list size;
        // removing index 0 reports -1.
        changes.firePropertyChange(LIST_PROPERTY_SIZE, index, index - 1);
    }
    
    /**
     * Step back one page. It should be called after <code>hasBack()</code>.
     * @return the previous item, which is now the last one in the list.
     * @throws BaseException Indicates not <code>hasBack()</code>
     */
    public HistoryItem backward() throws BaseException
    {
        if (hasBack())
        {
            // drop the current element from the end of the list.
            remove(visited.size() - 1);
            // After the removal the list still holds at least one item, because hasBack() required
            // two or more.
            return visited.get(visited.size() - 1);
        }
        else
        {
            // Calling this without checking hasBack() first is treated as a caller error, not as
            // an empty result.
            throw new BaseException("Missing validation for hasBack()");
        }
    }
    
    /**
     * While disabled, add() ignores items; clear, remove and backward still work.
     */
    public void setEnabled(boolean state)
    {
        this.enabled = state;
    }
}
