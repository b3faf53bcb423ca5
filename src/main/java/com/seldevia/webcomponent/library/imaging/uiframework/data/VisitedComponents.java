package com.seldevia.webcomponent.library.imaging.uiframework.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Once a tab item is visited, it will be added to this collection to make state managing easier.
 * The data can be accessed by the tab item name or by a component key.
 */
public class VisitedComponents
{
    /**
     * Ordered from oldest to newest visit, with each name at most once. m_keyMap maps a name to
     * the component key recorded on its first visit.
     */
    protected List<String> m_visitedItems = null;
    protected Map<String, String> m_keyMap = new HashMap<String, String>();

    /**
     * Creates the collection of visited items.
     */
    public VisitedComponents()
    {
        super();
        m_visitedItems = new ArrayList<String>();
    }

    /**
     * Adds item to the visited item collection. 
     * If it is already in there, it just moves to the end of the collection
     * @param tabItemName Name of the associate DCT component to visit
     * @param componentKey the unique name factor out 2 parts: The tab item name, and the object id.
     */
    public void itemVisited(String tabItemName, String componentKey)
    {
        if (m_visitedItems == null)
            m_visitedItems = new ArrayList<String>();
        
        // A revisit only moves the name to the end. A different componentKey passed for a name
        // already present is not stored.
        if (m_visitedItems.contains(tabItemName))
        {
            m_visitedItems.remove(tabItemName);
            m_visitedItems.add(tabItemName);
        }
        else
        {
            m_visitedItems.add(tabItemName);
            m_keyMap.put(tabItemName, componentKey);
        }
    }

    /**
     * Removes the component from the collection
     * @param tabItemName the name of the component to remove.
     */
    public void removeVisitedItem(String tabItemName)
    {
        m_visitedItems.remove(tabItemName);
        m_keyMap.remove(tabItemName);
    }
    
    /**
     * Releases any visited component from the collection.
     */
    public void removeAll()
    {
        // Only the order list is cleared. m_keyMap entries remain, so
        // lookupComponentKeyFromTabName still finds earlier keys.
        m_visitedItems.clear();
    }
    
    /**
     * @return String representation of the last visited tab item.
     */
    public String getLastVisitedTabName()
    {
        // Precondition: at least one visit. On an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return m_visitedItems.get(m_visitedItems.size()-1);
    }
    
    /**
     * @return the component key of the last visited tab
     * @throws ComponentKeyNotFoundException if key is not found
     */
    public String getLastVisitedComponentKey() throws ComponentKeyNotFoundException
    {
        String itemName = getLastVisitedTabName();
        if (m_keyMap.containsKey(itemName))
            return m_keyMap.get(itemName);
        
        throw new ComponentKeyNotFoundException("Component key not found for tab: "+itemName);
    }
    
    /**
     * Convenience method to retrieve the component key from the TabItem Name
     * @param tabItemName the name of the component to retrieve the full key name.
     * @return String representation of the component key to uniquely key active DCT components
     * @throws ComponentKeyNotFoundException if key is not found
     */
    public String lookupComponentKeyFromTabName(String tabItemName) throws ComponentKeyNotFoundException
    {
        if (m_keyMap.containsKey(tabItemName))
            return m_keyMap.get(tabItemName);
        
        throw new ComponentKeyNotFoundException("Component key not found for tab: "+tabItemName);
    }
    
    /**
     * size of the visited tabs
     * @return size of the visited tabs
     */
    public int size()
    {
        return m_visitedItems.size();
    }
    
    /**
     * @param index to retrieve the visited tab item
     * @return The visited tab item name
     */
    public String getKeyFromIndex(int index)
    {
        String visitedKey = null;
        
        // An out-of-range index returns null rather than throwing. Index 0 is the oldest visit.
        if (index >= 0 && index < m_visitedItems.size())
            visitedKey = m_visitedItems.get(index);
        
        return visitedKey;
    }
}
