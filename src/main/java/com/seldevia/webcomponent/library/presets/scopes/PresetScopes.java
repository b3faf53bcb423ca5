/*
 * Form for a preset package that holds the package name and description fields and gathers scopes
 * from the scope editor controls nested in it. onInit reads the configured editors (component name
 * to label) and fills the fields from the container's package. It then registers itself as a
 * control listener, so each control implementing IPresetScopeEditor is recorded as it initializes.
 * getPresetScopes asks every recorded editor for its scopes and tags them with that editor's name
 * and configured label. isDataValid checks the name against existing packages through the preset
 * service and toggles the warning label.
 */
package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PresetScopes extends Component implements IPresetScopeProvider, IControlListener
{
  public static final String PRESET_LABEL = "presetLabel";
  public static final String PRESET_PACKAGE_NAME = "presetPackageName";
  public static final String PRESET_PACKAGE_DESC = "presetPackageDesc";
  public static final String INVALID_NAME = "invalidNameWarning";


  /**
   * Keyed by control name and filled by onControlInitialized; as a HashMap, it gives
   * getPresetScopes no fixed editor order.
   */
  private HashMap<String, IPresetScopeEditor> m_presetScopeEditors = new HashMap();
  /**
   * Configured component name to label; a later duplicate name overwrites the earlier label.
   */
  private HashMap<String, String> m_includedComponentNames = new HashMap();
  /**
   * Configured component names in configuration order; duplicates are kept.
   */
  List<String> m_scopeEditorIds = new ArrayList();

  private PresetService m_presetService;
  private IPresetEditorContainer m_presetEditorContainer;


  /* Configuration elements: preset scope editors */
  private static final String EDITORS_ELEMENT = "preset_scope_editors";
  private static final String EDITOR_ELEMENT = "preset_scope_editor";

  private static final String COMPONENT_NAME_ELEMENT = "componentname";
  private static final String LABEL_ELEMENT = "label";

  public PresetScopes()
  {
      m_presetService = null;
      m_presetEditorContainer = null;
  }

  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    // Must be set before isPresetPackageNameValid runs, since that method reads the field
    // directly.
    m_presetEditorContainer = getPresetEditorContainer();
    m_presetService = m_presetEditorContainer.getPresetService();
    PresetPackage pp = m_presetEditorContainer.getPresetPackage();

    createComponentMap();

    Label invalidNameWarning = (Label)this.getControl("invalidNameWarning", Label.class);
    invalidNameWarning.setVisible(false);

    Text packageName = (Text)this.getControl(PRESET_PACKAGE_NAME, Text.class);
    if(pp != null)
    {
      packageName.setValue(pp.getName());
      TextArea packageDesc = (TextArea)this.getControl(PRESET_PACKAGE_DESC, TextArea.class);
      packageDesc.setValue((pp.getDescription()));
    }

    // Registered last; from here on onControlInitialized collects the scope editors.
    addControlListener(this);
  }

  public void onControlInitialized(Form form, Control control)
  {
    if(control instanceof IPresetScopeEditor)
    {
      IPresetScopeEditor editor = (IPresetScopeEditor)control;
      // A second control with the same name replaces the first.
      m_presetScopeEditors.put(control.getName(), editor);
    }
  }

  public PresetScope[] getPresetScopes()
  {
    List scopes = new ArrayList();
    for(Iterator iterator = m_presetScopeEditors.keySet().iterator(); iterator.hasNext();)
    {
      String editorId = (String)iterator.next();
      IPresetScopeEditor editor = (IPresetScopeEditor)m_presetScopeEditors.get(editorId);
      List scopeList = editor.getPresetScopes();
      if(scopeList != null && !scopeList.isEmpty())
      {
        for(Iterator it2 = scopeList.iterator(); it2.hasNext();)
        {
          PresetScope scope = (PresetScope)it2.next();
          // Scopes are tagged in place. The label is null when the editor's control name is not a
          // configured componentname.
          scope.setSourceId(editorId);
          scope.setSourceLabel((String)m_includedComponentNames.get(editorId));
        }
        scopes.addAll(scopeList);
      }
    }

    return (PresetScope[])scopes.toArray(new PresetScope[0]);
  }

  public boolean isDataValid()
  {
      Label invalidNameWarning = (Label)this.getControl(INVALID_NAME, Label.class);
      boolean isValid = isPresetPackageNameValid();
      // The warning shows exactly when the name check fails.
      invalidNameWarning.setVisible(!isValid);

    return isValid;
  }

  public String getPresetPackageName()
  {
    Text prsetPkgName = (Text)getControl(PRESET_PACKAGE_NAME, Text.class);
    return prsetPkgName.getValue();
  }

  public String getPresetPackageDescription()
  {
    TextArea prsetPkgDesc = (TextArea)getControl(PRESET_PACKAGE_DESC, TextArea.class);
    return prsetPkgDesc.getValue();
  }

  public List<String> getIncludedComponents()
  {
      return m_scopeEditorIds;
  }

  protected IPresetEditorContainer getPresetEditorContainer()
  {
    // Resolved lazily and cached; it stays null if the top form is not a container.
    if(m_presetEditorContainer == null)
    {
      Form f = getTopForm();
      if(f instanceof IPresetEditorContainer)
        m_presetEditorContainer = (IPresetEditorContainer)f;
    }
    return m_presetEditorContainer;
  }

  /**
   * An empty name is valid only for a package not yet saved (no object id). A non-empty name is
   * valid when no package has that name, or when the package found is this one. For example, while
   * editing package X, typing a name owned by Y is invalid, typing X's own name is valid, and
   * clearing the name is invalid.
   */
  protected boolean isPresetPackageNameValid()
  {
      boolean isValid = false;

      Text prsetPkgName = (Text)getControl(PRESET_PACKAGE_NAME, Text.class);
      String newPresetPkgName = prsetPkgName.getValue();

      PresetPackage pp = m_presetEditorContainer.getPresetPackage();
      String oldId = "";

      if (pp != null && pp.getObjectId() != null)
      {
          oldId = pp.getObjectId().getId();
      }
      if (newPresetPkgName == null || newPresetPkgName.length() <= 0)
      {
          if (oldId.length() == 0)
              isValid = true;
      }
      else
      {
          try
          {
              PresetPackage newPresetPkg = m_presetService.getPresetPackageByName(newPresetPkgName);
              if ((newPresetPkg == null) || (oldId.equals(newPresetPkg.getObjectId().getId())))
              {
                  isValid = true;
              }
          }
          catch(PresetServiceException pse)
          {
              // Service errors are rethrown unchecked.
              throw new WrapperRuntimeException(pse);
          }
      }

      return isValid;
  }


  /**
   * A missing preset_scope_editors element leaves both collections empty, so every scope gets a
   * null label.
   */
  private void createComponentMap()
  {
    IConfigElement editorsElement = lookupElement(EDITORS_ELEMENT);
    if(editorsElement != null)
    {
      for(Iterator editorElems = editorsElement.getChildElements(EDITOR_ELEMENT); editorElems.hasNext();)
      {
        IConfigElement editorElement = (IConfigElement)editorElems.next();
        String componentName = editorElement.getChildValue(COMPONENT_NAME_ELEMENT);
        String label = editorElement.getChildValue(LABEL_ELEMENT);
        m_includedComponentNames.put(componentName, label);
        m_scopeEditorIds.add(componentName);
      }
    }
  }
}
