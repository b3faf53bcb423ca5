/*
 * Reads from the owning component's configuration the preset scope definitions an editor handles,
 * each a name and package definition name pair, and finds the preset editor container the
 * component sits in. readConfig must be called before getScopeDefinitions returns anything. It
 * fails with IllegalStateException when the preset_scope_definitions element is missing or has no
 * definition children.
 */
package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class  PresetScopeEditorHelper
{

  private Component m_component = null;
  /**
   * Filled only by readConfig; calling it twice appends the definitions again.
   */
  private List<ScopeDefinition> m_scopeDefs = new ArrayList<ScopeDefinition>();

  private static final String PRESET_SCOPE_DEFS_ELEM = "preset_scope_definitions";
  private static final String DEF_ELEM = "definition";
  private static final String PACKAGE_DEF_NAME_ELEM = "package_definition_name";
  private static final String NAME_ELEM = "name";

  public PresetScopeEditorHelper(Component component)
  {
    m_component=component;
  }

  public void readConfig()
  {
    IConfigElement configElement = m_component.lookupElement(PRESET_SCOPE_DEFS_ELEM);
    if (null == configElement)
    {
        throw new IllegalStateException(m_component.getComponentId() + " component contains empty "
           + PRESET_SCOPE_DEFS_ELEM + " element");
    }

    Iterator   elems = configElement.getChildElements(DEF_ELEM);
    while (elems.hasNext())
    {
        IConfigElement elem = (IConfigElement) elems.next();
        // Each definition child yields one pair, kept in configuration order.
        ScopeDefinition scopeDef
                   = new ScopeDefinition(elem.getChildValue(NAME_ELEM),
                                         elem.getChildValue(PACKAGE_DEF_NAME_ELEM));
        m_scopeDefs.add(scopeDef);
    }
    if (m_scopeDefs.isEmpty())
    {
        throw new IllegalStateException(PRESET_SCOPE_DEFS_ELEM
        + " element contains empty definition element: " + configElement.toString());
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<ScopeDefinition> getScopeDefinitions()
  {
    return m_scopeDefs;
  }

  /**
   * Returns null when the component's top form is not an IPresetEditorContainer.
   */
  public IPresetEditorContainer getPresetScopeContainer()
  {
    IPresetEditorContainer presetEditorContainer = null;
    Form containingForm = m_component.getTopForm();
    if (containingForm instanceof IPresetEditorContainer)
    {
      presetEditorContainer = (IPresetEditorContainer) containingForm;
    }
    return presetEditorContainer;
  }

  ///////////////////////////////////////////////
  // Inner classes
  ///////////////////////////////////////////////

  public static class ScopeDefinition
  {
    private String m_name = null;
    private String m_packageDefinitionName = null;
    public ScopeDefinition(String name, String packageDefinitionName)
    {
        m_name = name;
        m_packageDefinitionName = packageDefinitionName;
    }
    public String getName()
    {
      return m_name;
    }
    public String getPackageDefinitionName()
    {
      return m_packageDefinitionName;
    }
  }
}
