package com.seldevia.web.test;

import com.seldevia.web.formext.component.Component;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ComponentCollector
  implements ComponentTestCase.IClientEventGetListener
{
  private Map m_collectedComponents = new Hashtable();

  private List m_collectableComponentNames = new Vector();

  private Component m_currentComponent = null;

  private WeakReference m_lastUncollectedComponent = null;

  public void onPreGetClientEvent(Component component)
  {
    m_currentComponent = component;

    // A collected id stays in the names list, so seeing the same id again replaces the stored
    // reference.
    if (m_collectableComponentNames.contains(component.getComponentId()))
    {
      WeakReference wRef = new WeakReference(component);
      m_collectedComponents.put(component.getComponentId(), wRef);
    }
    else
    {
      m_lastUncollectedComponent = new WeakReference(component);
    }
  }

  public void onPostGetClientEvent(Component component)
  {
    m_currentComponent = null;
  }

  public void addCollectableComponentName(String componentId)
  {
    // An id is skipped only after it has been collected; registering it twice beforehand stores it
    // twice.
    if (!m_collectedComponents.containsKey(componentId))
    {
      m_collectableComponentNames.add(componentId);
    }
  }

  public Component getComponent(String componentId)
  {
    Component component = null;

    WeakReference wRef = (WeakReference)m_collectedComponents.get(componentId);
    if (wRef != null)
    {
      component = (Component)wRef.get();
    }
    return component;
  }

  public Component getCurrentComponent()
  {
    return m_currentComponent;
  }

  public Component getLastUncollectedComponent()
  {
    Component component = null;

    if (m_lastUncollectedComponent != null)
    {
      component = (Component)m_lastUncollectedComponent.get();
    }

    return component;
  }
}
