/*
 * Edits one preset item as a selection of lifecycle names, held in a two-list multi-selector. The
 * available names come from a repository query on dm_policy objects, which can be narrowed by a
 * name prefix. The selection is loaded from the preset package's config data at init and again
 * whenever the container announces a new package. It is turned back into config data bound through
 * the first binding definition that the helper reads from configuration.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.webcomponent.library.locator.LifecycleLocatorQuery;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetLifecycleItemEditor extends Component
 implements IPresetItemEditor, Observer
{
  public static final String LIFECYCLE_LIST_ITEM = "lifecyclelistselector";
  public static final String LIFECYCLE_PANEL = "lifecyclePanel";
  public static final String STARTSWITH = "_lifecycleStartsWith";
  private LifecycleLocatorQuery m_lifecycleLocatorQuery = null;
  private PresetItemEditorHelper m_editorHelper;
  private MultiSelectorControlHelper m_multiSelectorHelper;
  private String m_strStartsWith = null;

  private static final String QRY_NAME_ATTR = "object_name";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    this.m_editorHelper = new PresetItemEditorHelper(this);
    // Configuration must be read before anything asks the helper for definition ids or bindings.
    this.m_editorHelper.readConfig();

    this.m_multiSelectorHelper = new MultiSelectorControlHelper(this, "lifecyclelistselector");

    this.m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllLifecycleEntries()));

    this.m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
    this.m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));

    IPresetEditorContainer container = this.m_editorHelper.getPresetEditorContainer();
    PresetPackage presetPackage = container.getPresetPackage();
    if (presetPackage != null) {
      setPresetPackage(presetPackage);
    }
    // Later package changes come through update(Observable, Object), which reloads the selection.
    container.getPresetPackageObservable().addObserver(this);
  }

  public String getPresetItemDataAsString()
  {
    return this.m_multiSelectorHelper.getSelectionAsString();
  }

  public void update()
  {
    // Commits the multi-selector's current control state into the helper's selection; the host
    // calls this before switching away.
    this.m_multiSelectorHelper.updateSelection();
  }

  public void update(Observable observable, Object arg)
  {
    // The notifier must pass the new package as the argument; a null package fails in
    // setPresetPackage.
    setPresetPackage((PresetPackage)arg);
  }

  public IPresetItemDataProvider.PresetItemData getPresetItemData()
  {
    List entries = MultiSelectorControlHelper.StringArrayToEntry(this.m_multiSelectorHelper.getSelection());
    Object configData = null;

    // With no selection the config data stays null, so the binding carries no data.
    if (!(entries.isEmpty()))
    {
      configData = ObjectSelector.entriesToConfigData(this.m_editorHelper.getPresetItemDefinitionId(), entries);
    }

    // Only the first binding definition is used, so configuration must define at least one.
    PresetItemEditorHelper.ItemDataBindingDefinition bindingDefinition = (PresetItemEditorHelper.ItemDataBindingDefinition)this.m_editorHelper.getItemDataBindingDefinitions().get(0);

    Object binding = new IPresetItemDataProvider.ItemDataBinding(bindingDefinition.getBindingDefinitionId(), bindingDefinition.getTargetDefinitionIds(), 3, (String)configData);

    return (new IPresetItemDataProvider.PresetItemData(this.m_editorHelper.getPackageDefinitionName(), this.m_editorHelper.getPresetItemDefinitionId(), (IPresetItemDataProvider.ItemDataBinding)binding));
  }

  public void onClickStartsWith(Button button, ArgumentList args)
  {
    // Stores the prefix and requeries the available list; the selected list is not reset.
    setStartsWith(((Text)getControl("_lifecycleStartsWith", Text.class)).getValue());
    this.m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllLifecycleEntries()));
  }

  public String getDescription()
  {
    return getString("MSG_DESCRIPION");
  }

  protected void setPresetPackage(PresetPackage presetPackage)
  {
    // The selection is cleared first, so a package without config data for this item ends up with
    // nothing selected.
    List selectedItems = new ArrayList();
    this.m_multiSelectorHelper.getControl().setSelectedItems(selectedItems);
    this.m_multiSelectorHelper.updateSelection();

    String configData = presetPackage.getConfigData(this.m_editorHelper.getPackageDefinitionName(), this.m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition)this.m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());

    if ((configData != null) && (configData.length() > 0))
    {
      for (Entry entry : ObjectSelector.configDataToEntries(configData))
      {
        // Each stored entry becomes a pair whose label and value are both the entry name.
        selectedItems.add(new String[] { entry.getName(), entry.getName() });
      }

      this.m_multiSelectorHelper.getControl().setSelectedItems(selectedItems);
      this.m_multiSelectorHelper.updateSelection();
    }
  }

  /**
   * Each returned row's object_name is used as both the entry name and the label; query errors are
   * rethrown wrapped, unchecked.
   */
  protected List<Entry> getAllLifecycleEntries()
  {
    List entries = new ArrayList();
    IDfCollection collection = null;
    IDfQuery query = new DfQuery();
    query.setDQL(buildGetAvailableQuery());
    try
    {
      collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
      while (collection.next())
      {
        String name = collection.getString("object_name");
        entries.add(new Entry(name, name));
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    finally
    {
      // Close errors are swallowed so they never replace the result or an exception that is
      // already propagating.
      try
      {
        if (collection != null)
          collection.close();
      }
      catch (DfException ignored)
      {
      }
    }
    return entries;
  }

  private String buildGetAvailableQuery()
  {
    // The query object is built once, restricted to dm_policy with the definition-state condition,
    // and then reused.
    if (this.m_lifecycleLocatorQuery == null)
    {
      this.m_lifecycleLocatorQuery = new LifecycleLocatorQuery();
      this.m_lifecycleLocatorQuery.setViewDocbaseType("dm_policy");

      this.m_lifecycleLocatorQuery.addWhereClause("AND", new ParsedExpression("r_definition_state=2"));
    }

    // The prefix is applied on every call; it stays null until the starts-with button has been
    // used.
    this.m_lifecycleLocatorQuery.setNameStartsWith(getStartsWith());

    return this.m_lifecycleLocatorQuery.getStatement();
  }

  private String getStartsWith()
  {
    return this.m_strStartsWith;
  }
  private void setStartsWith(String startsWith) {
    this.m_strStartsWith = startsWith;
  }
}
