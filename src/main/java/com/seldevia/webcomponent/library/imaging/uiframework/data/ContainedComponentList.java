package com.seldevia.webcomponent.library.imaging.uiframework.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection to host the list of Open and Tab Items.
 * Insertion order is maintained.
 */
public class ContainedComponentList implements Serializable
{
  /**
   * Every entry is in this list and in exactly one of the two maps, chosen by isOpenItem(). The
   * list keeps insertion order for iterator().
   */
  private List<IContainedComponentData> m_containedComponentList = null;
  private Map<String, IContainedComponentData> m_componentNameMap = null;
  /**
   * True while at least one open item is held. It is set by add and reset by remove and
   * removeOpenItems.
   */
  private boolean m_openItems = false;
  private Map<String, IContainedComponentData> m_openItemNameMap = null;
  
  /**
   * Creates the empty collection
   */
  public ContainedComponentList()
  {
    super();
    m_containedComponentList = new ArrayList<IContainedComponentData>();
    m_componentNameMap = new HashMap<String, IContainedComponentData>();
    m_openItemNameMap = new HashMap<String, IContainedComponentData>();
  }
  
  /**
   * @return int of ContainedComponent count in the collection
   */
  public int size()
  {
    return m_containedComponentList.size();
  }
   
  /**
   * @return boolean if there is any ContainedComponent in the collection
   */
  public boolean isEmpty()
  {
    return m_containedComponentList.isEmpty();
  }
  
  public boolean hasOpenItems()
  {
    return m_openItems;
  }
  
  /**
   * Retrieves the ContainedComponentData by ManagedBean name
   * @param keyName ManagedBean Name
   * @return IContainedComponentData
   * @throws ComponentNotFoundException
   */
  public IContainedComponentData getContainedComponentData(String keyName) throws ComponentNotFoundException
  {
    return getDataFromKey(keyName);
  }
  
  /**
   * Retrieves and removes the ContainedComponentData by ManagedBean name
   * @param keyName ManagedBean Name
   * @return IContainedComponentData
   * @throws ComponentNotFoundException
   */
  public IContainedComponentData remove(String keyName) throws ComponentNotFoundException
  {
    // Throws ComponentNotFoundException before anything changes when the key is missing.
    IContainedComponentData containedComponent = getDataFromKey(keyName);
    // Mutations lock on the list object, so add, remove, removeOpenItems and clear on one instance
    // do not interleave.
    synchronized (m_containedComponentList)
    {
      if (containedComponent.isOpenItem())
      {
        m_openItemNameMap.remove(keyName);
        
        if (m_openItemNameMap.size() == 0)
          m_openItems = false;
      }
      else
        m_componentNameMap.remove(keyName);
      
      // List removal uses equals(). The data classes shown do not override it, so the very
      // instance found by key is removed.
      m_containedComponentList.remove(containedComponent);
    }    
    return containedComponent;
  }
  
  /**
   * Removes ALL open items from the collection
   * @return List<IContainedComponentData> of the removed open items
   */
  public List<IContainedComponentData> removeOpenItems()
  {
    List<IContainedComponentData> containedComponentList = new ArrayList<IContainedComponentData>();
    synchronized (m_containedComponentList)
    { 
      // Map iteration order is unspecified, so the returned list need not follow insertion order.
      for (IContainedComponentData containedComp : m_openItemNameMap.values())
      {
        containedComponentList.add(containedComp);
        m_containedComponentList.remove(containedComp);
      }
        
      m_openItemNameMap.clear();
    }
    
    m_openItems = false;
    return containedComponentList;
  }

  /**
   * Checks whether a ContainedComponent exists
   * @param keyName ManagedBean Name
   * @return True if it exists, False otherwise
   */
  public boolean doesKeyExist(String keyName)
  {
    // Names are unique across both maps, so a tab item and an open item can never share a name.
    if (m_openItemNameMap.containsKey(keyName))
      return true;
    else if (m_componentNameMap.containsKey(keyName))
      return true;
    
    return false;
  }
  
  /**
   * Iterator to support UI Functions, order is order received via add(). 
   * @return Iterator<IContainedComponentData>
   */
  public Iterator<IContainedComponentData> iterator()
  {
    // The iterator runs over the live list. Removing through it leaves the name maps unchanged, so
    // remove(String) keeps both in step.
    return m_containedComponentList.iterator();
  }
  
  /**
   * Adds the IContainedComponentData to the collection
   * <code>IContainedComponentData</code> has a unique name that keys off the DCT ManagedBean name
   * @param componentData DCT ContainedComponent Wrapper 
   * @return true if the componentData was successfully added, false otherwise
   */
  public boolean add(IContainedComponentData componentData)
  {
    boolean add = false;
    // Precondition: componentData is not null. Its component name is the key.
    String keyName = componentData.getComponentName();
    synchronized (m_containedComponentList)
    {
      // A duplicate name is rejected and false is returned; the existing entry is kept.
      if (!doesKeyExist(keyName))
      {
        if (componentData.isOpenItem())
        {
          m_openItemNameMap.put(keyName, componentData);
          m_openItems = true;
        }
        else
          m_componentNameMap.put(keyName, componentData);
        
        add = m_containedComponentList.add(componentData);
      }
    }    
    
    return add;
  }
  
  /**
   * Removes all ContainedComponent from the collection
   */
  public void clear()
  {
    synchronized (m_containedComponentList)
    {
      m_containedComponentList.clear();
      m_componentNameMap.clear();
      m_openItemNameMap.clear();
      m_openItems = false;
    }
  }
  
  /**
   * Helper method to retrieve an IContainedComponentData by its key
   * @param keyName Name of ContainedComponent
   * @return IContainedComponentData if found
   * @throws ComponentNotFoundException if the IContainedComponentData is not found
   */
  private IContainedComponentData getDataFromKey(String keyName) throws ComponentNotFoundException
  {
    if (doesKeyExist(keyName))
    {
      if (m_componentNameMap.containsKey(keyName))
        return m_componentNameMap.get(keyName);
      else if (m_openItemNameMap.containsKey(keyName))
        return m_openItemNameMap.get(keyName);
    }
    
    throw new ComponentNotFoundException("Component: " + keyName + " not found in collection.");
  }

  /**
   * Special method to return the open item names from the collection
   * @return names of the open items
   */
  public String[] getOpenItemsKeys()
  {
    String[] openItems = null;
    
    ArrayList<String> openItemList = new ArrayList<String>();
    
    // Returns an empty array, never null, when there are no open items. Order follows the map, not
    // insertion.
    for (IContainedComponentData containedComponent : m_openItemNameMap.values())
      openItemList.add(containedComponent.getComponentName());
    
    openItems = new String[openItemList.size()];
    openItemList.toArray(openItems);
    
    return openItems;
  }
}
