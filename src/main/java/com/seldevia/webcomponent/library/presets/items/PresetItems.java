/*
 * Hosts a set of preset item editors that are named in configuration, shows one at a time, and
 * lets the user switch between them with a list box. Editors register themselves through
 * onControlInitialized while the control listener added in onInit is active; that listener is
 * removed after the first render. Before switching, the outgoing editor is validated and its
 * control state is committed. The component can also pick a template package through a locator
 * action, which replaces the container's package for every observer. It collects item data and
 * summary rows from all editors and toggles a summary panel.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.scopes.IPresetScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PresetItems extends Component
 implements IPresetItemDataProvider, IControlListener, Observer, IActionCompleteListener
{
  public static final String PRESET_LABEL = "presetLabel";
  public static final String SELECT_PRESET = "selectPreset";
  public static final String EDITOR_LIST = "editorList";
  public static final String SUMMARY_LIST = "summaryList";
  public static final String EDITOR_DESCRIPTION = "editorDescription";
  public static final String NONAPPLICABLE_ITEM_PANEL = "nonApplicableItemPanel";
  public static final String NONAPPLICABLE_ITEM_LABEL = "nonApplicableItemLabel";
  public static final String SUMMARY_GRID = "summaryListDataGrid";
  public static final String SUMMARY_LINK = "summary_link_control";
  public static final String SUMMARY_LINK_IMAGE = "summary_link_image";
  public static final String SUMMARY_PANEL = "summary_panel";
  private static final String EDITORS_ELEMENT = "preset_item_editors";
  private static final String EDITOR_ELEMENT = "preset_item_editor";
  private static final String COMPONENT_NAME_ELEMENT = "componentname";
  private static final String LABEL_ELEMENT = "label";
  private static final String INHIBIT_CONFIRM_PROMPT = "component[id=combocontainer].inhibitprompt_";
  private static final String ACTION_NAME = "presetobjectlocator";
  private static final String SHOW_SUMMARY_ELEMENT = "show_summary";
  private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
  private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";
  /**
   * Keyed by the control name exactly as reported at initialization; filled only while the control
   * listener is registered.
   */
  private HashMap<String, IPresetItemEditor> m_presetItemEditors = new HashMap<String, IPresetItemEditor>();
  /**
   * Component name to display label, in configuration order; this order drives the summary rows
   * and is handed out live by getComponentIncludeMap.
   */
  private LinkedHashMap<String, String> m_includedComponentNames = new LinkedHashMap<String, String>();
  private IPresetEditorContainer m_presetEditorContainer = null;
  private ListBox m_editorListBox = null;
  /**
   * One-shot flag so the control listener is removed only on the first onRenderEnd.
   */
  private boolean m_removeControlListener = true;
  /**
   * The first configured component name; that editor is activated on registration and every other
   * editor starts hidden.
   */
  private String m_firstEditorName = null;
  /**
   * Object id of the last locator pick, passed back as the preselection on the next locator call.
   */
  private String m_selectedId = null;
  private PresetService m_presetService = null;
  /**
   * State to apply on the next onShowOrHideSummary call, not the panel's current visibility; each
   * call inverts it.
   */
  private boolean m_showSummaryPanel = false;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    this.m_presetEditorContainer = getPresetEditorContainer();
    // The top form must implement IPresetEditorContainer, otherwise the container is null and this
    // call throws.
    this.m_presetService = this.m_presetEditorContainer.getPresetService();

    // When a package is already loaded, picking another template is disabled.
    if (this.m_presetEditorContainer.getPresetPackage() != null)
    {
      Button selectButton = (Button)getControl("selectPreset", Button.class);
      selectButton.setEnabled(false);
    }

    // Focus changes rerun onSelectEditor, which commits the current editor's state.
    this.m_presetEditorContainer.getFocusObservable().addObserver(this);

    List options = createEditorOptions();

    ListBox editorList = (ListBox)getControl(EDITOR_LIST, ListBox.class);
    // Configuration must name at least one editor, otherwise get(0) throws; the first option
    // becomes the initial selection.
    editorList.setValue(((Option)options.get(0)).getValue());
    editorList.setOptions(options);
    this.m_editorListBox = editorList;

    setShowSummaryDefault();

    getControl(SUMMARY_LIST, ListBox.class);

    // Registration must happen here so onControlInitialized sees the editor controls created
    // during the first render.
    addControlListener(this);
  }

  public void onSelectEditor(ListBox listBox, ArgumentList args)
  {
    String newValue = listBox.getValue().trim();
    String oldValue = listBox.getOldValue().trim();

    // The outgoing editor is looked up by the previous value; if the editor fails validation, the
    // list box is set back and the outgoing editor stays visible.
    IPresetItemEditor editor = getEditor(oldValue);

    if ((editor instanceof Component))
    {
      if (!((Component)editor).getIsValid())
      {
        listBox.setValue(oldValue);
        return;
      }

    }

    // Commits the outgoing editor's control state before it is hidden, so its data is kept for
    // getPresetItemData and the summary.
    editor.update();

    if ((editor instanceof Component)) {
      ((Component)editor).setVisible(false);
    }

    activateEditor(newValue);
  }

  public void onShowOrHideSummary(Link link, ArgumentList args)
  {
    Link summaryLink = (Link)getControl(SUMMARY_LINK, Link.class);
    Link summaryImage = (Link)getControl(SUMMARY_LINK_IMAGE, Link.class);

    // Example: show_summary is true, so the panel is shown, the link offers "hide" and the flag
    // flips to false; the next click hides the panel and the link offers "show".
    if (this.m_showSummaryPanel)
    {
      summaryLink.setLabel(getString("MSG_HIDE_SUMMARY"));
      summaryLink.setToolTip(getString("MSG_HIDE_SUMMARY_TIP"));

      summaryImage.setCssClass("disclosureTriangleOpen");
      summaryImage.setToolTip(getString("MSG_HIDE_SUMMARY_TIP"));
    }
    else
    {
      summaryLink.setLabel(getString("MSG_SHOW_SUMMARY"));
      summaryLink.setToolTip(getString("MSG_SHOW_SUMMARY_TIP"));

      summaryImage.setCssClass("disclosureTriangleClosed");
      summaryImage.setToolTip(getString("MSG_SHOW_SUMMARY_TIP"));
    }

    Panel panel = (Panel)getControl(SUMMARY_PANEL, Panel.class);
    panel.setVisible(this.m_showSummaryPanel);

    this.m_showSummaryPanel = (!this.m_showSummaryPanel);
  }

  protected void activateEditor(String editorName)
  {
    IPresetItemEditor editor = getEditor(editorName);

    PresetItemData itemData = editor.getPresetItemData();
    // An item not applicable to the current scopes leaves its editor hidden and shows the
    // explanation panel instead; the description label is updated in both cases.
    if (!(this.m_presetEditorContainer.isPresetItemApplicable(itemData)))
    {
      showNotApplicablePanel(true, getNotApplicableMessage(editorName, itemData));
    }
    else

    {
      ((Component)editor).setVisible(true);
      showNotApplicablePanel(false, "");
    }

    String description = editor.getDescription();
    // A null description is shown as an empty label.
    if (description == null) description = "";
    Label label = (Label)getControl("editorDescription", Label.class);
    label.setLabel(description);
  }

  protected IPresetItemEditor getEditor(String editorName)
  {
    return ((IPresetItemEditor)this.m_presetItemEditors.get(editorName));
  }

  /**
   * Gathers data from every registered editor in HashMap order, which is unspecified, and stamps
   * each result with the editor's name and configured label; editors that return null are skipped.
   */
  public PresetItemData[] getPresetItemData()
  {
    List dataList = new ArrayList();

    for (String name : this.m_presetItemEditors.keySet())
    {
      PresetItemData itemData = getEditor(name).getPresetItemData();
      if (itemData != null)
      {
        itemData.setSourceId(name);
        itemData.setSourceLabel((String)this.m_includedComponentNames.get(name));
        dataList.add(itemData);
      }

    }

    return ((PresetItemData[])dataList.toArray(new PresetItemData[0]));
  }

  /**
   * Called through the container's focus observable; does nothing until onInit has stored the list
   * box.
   */
  public void update(Observable observable, Object arg)
  {
    if (this.m_editorListBox != null)
      onSelectEditor(this.m_editorListBox, null);
  }

  public void onControlInitialized(Form form, Control control)
  {
    if ((control instanceof IPresetItemEditor))
    {
      IPresetItemEditor editor = (IPresetItemEditor)control;
      this.m_presetItemEditors.put(control.getName(), editor);

      // The name check ignores case, while the editor is stored under its exact name.
      if (control.getName().equalsIgnoreCase(this.m_firstEditorName))
        activateEditor(this.m_firstEditorName);
      else
        control.setVisible(false);
    }
  }

  public void onSelectPreset(Button button, ArgumentList args)
  {
    // The prompt is skipped once the user has ticked "don't show again"; cancel, or closing the
    // prompt without "continue", does nothing.
    if (showConfirmPrompt())
    {
      ArgumentList promptArgs = new ArgumentList();
      promptArgs.add("title", getString("MSG_PRESET_TITLE"));
      promptArgs.add("message", getString("MSG_PRESET_WARNING"));
      promptArgs.add("icon", "warning");

      promptArgs.add("button", new String[] { "continue", "cancel" });
      promptArgs.add("dontshowagain", "true");

      setComponentNested("prompt", promptArgs, getContext(), new IReturnListener()
      {
        public void onReturn(Form form, Map returnMap) {
          String dontShowAgain = (String)returnMap.get("dontshowagain");
          String buttonValue = (String)returnMap.get("button");
          if ((buttonValue != null) && (buttonValue.equalsIgnoreCase("continue")))
          {
            if ((dontShowAgain != null) && (Boolean.valueOf(dontShowAgain).booleanValue()))
            {
              PresetItems.this.inhibitConfirmPrompt();
            }
            PresetItems.this.invokeLocator();
          }
        }
      });
    }
    else
    {
      invokeLocator();
    }
  }

  /**
   * Locator result: the first selected row supplies the id and name. A non-null but empty result
   * set sets the label to null and leaves the package unchanged.
   */
  public void onComplete(String actionName, boolean success, Map map)
  {
    String name = null;
    LocatorItemResultSet resultSet = (LocatorItemResultSet)map.get("_locator_sel");
    if (resultSet != null)
    {
      if (resultSet.first())
      {
        this.m_selectedId = resultSet.getPersistentObjectId();
        name = (String)resultSet.getObject("object_name");
      }

      Label label = (Label)getControl(PRESET_LABEL, Label.class);
      label.setLabel(name);
    }

    if ((name != null) && (name.length() > 0))
      setPackageFromTemplate(name);
  }

  public void onRenderEnd()
  {
    super.onRenderEnd();
    // Controls that are initialized after the first render are not registered as editors.
    if (this.m_removeControlListener)
    {
      this.m_removeControlListener = false;
      removeControlListener(this);
    }
  }

  /**
   * Returns false at the first nested component that is invalid; otherwise returns the result from
   * the superclass.
   */
  public boolean getIsValid()
  {
    boolean isValid = super.getIsValid();

    Iterator controls = getContainedControls();
    while (controls.hasNext())
    {
      Control control = (Control)controls.next();
      if ((control instanceof Component))
      {
        if (!(((Component)control).getIsValid()))
        {
          return false;
        }
      }
    }

    return isValid;
  }

  /**
   * Builds one row per configured editor in configuration order, for example "Lifecycles: " plus
   * the summary, and skips editors whose summary is null or empty. Each configured name must have
   * a registered editor, since a missing one gives a null lookup.
   */
  public void updateSummaryControl()
  {
    TableResultSet resultSet = new TableResultSet(new String[] { "summarytitle", "summarylist" });

    for (String name : this.m_includedComponentNames.keySet())
    {
      String summary = ((IPresetItemEditor)this.m_presetItemEditors.get(name)).getPresetItemDataAsString();
      if ((summary == null) || (summary.length() <= 0))
      {
        continue;
      }
      resultSet.add(new String[] { this.m_includedComponentNames.get(name) + ": ", summary });
    }

    Datagrid grid = (Datagrid)getControl(SUMMARY_GRID, Datagrid.class);
    grid.getDataProvider().setScrollableResultSet(resultSet);
  }

  public Map<String, String> getComponentIncludeMap()
  {
    // Returns the live map, so callers see and affect this component's state.
    return this.m_includedComponentNames;
  }
  /**
   * Resolved lazily from the top form and cached; stays null when the top form is not a container.
   */
  protected IPresetEditorContainer getPresetEditorContainer() {
    if (this.m_presetEditorContainer == null)
    {
      Form topForm = getTopForm();

      if ((topForm instanceof IPresetEditorContainer))
      {
        this.m_presetEditorContainer = ((IPresetEditorContainer)topForm);
      }

    }

    return this.m_presetEditorContainer;
  }

  protected void inhibitConfirmPrompt()
  {
    // The flag is stored per component id, so each instance of this component remembers its own
    // choice.
    PreferenceService.getPreferenceStore().writeBoolean("component[id=combocontainer].inhibitprompt_" + getComponentId(), Boolean.TRUE);
  }

  protected boolean showConfirmPrompt()
  {
    Object inhibited = PreferenceService.getPreferenceStore().readBoolean("component[id=combocontainer].inhibitprompt_" + getComponentId());

    // Any stored value, even false, suppresses the prompt; only the absence of a value shows it.
    return (inhibited == null);
  }

  protected void setPackageFromTemplate(String packageName)
  {
    try {
      if (packageName != null)
      {
        // The named package serves as a template; a new package is derived from it, and announcing
        // it lets every package observer, such as the editors, reload.
        PresetPackage templatePackage = this.m_presetService.getPresetPackageByName(packageName);
        PresetPackage newPackage = this.m_presetService.newPresetPackageFromTemplate(templatePackage);

        this.m_presetEditorContainer.getPresetPackageObservable().changePackage(newPackage);
      }
      else
      {
        // A null name is reported as a non-fatal error and no package is changed.
        ErrorMessageService.getService().setNonFatalError(this, "UNABLE_TO_OPEN_PRESET_PACKAGE", null);
      }
    }
    catch (PresetServiceException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  private List<Option> createEditorOptions()
  {
    List options = new ArrayList();

    IConfigElement editorsElement = lookupElement("preset_item_editors");
    if (editorsElement != null)
    {
      Iterator editorElements = editorsElement.getChildElements("preset_item_editor");

      while (editorElements.hasNext())
      {
        IConfigElement editorElement = (IConfigElement)editorElements.next();
        // A duplicate component name keeps one map entry with the later label but still adds a
        // second option.
        this.m_includedComponentNames.put(editorElement.getChildValue("componentname"), editorElement.getChildValue("label"));

        if (this.m_firstEditorName == null) {
          this.m_firstEditorName = editorElement.getChildValue("componentname");
        }
        Option option = new Option();
        option.setLabel(editorElement.getChildValue("label"));
        option.setValue(editorElement.getChildValue("componentname"));
        options.add(option);
      }
    }
    return options;
  }

  private void setShowSummaryDefault()
  {
    IConfigElement element = lookupElement("show_summary");
    if (element != null)
    {
      this.m_showSummaryPanel = element.getValueAsBoolean();
    }

    // Applies the configured default immediately, then leaves the flag inverted, ready for the
    // first click.
    onShowOrHideSummary(null, null);
  }

  private void showNotApplicablePanel(boolean visible, String message)
  {
    Label label = (Label)getControl(NONAPPLICABLE_ITEM_LABEL, Label.class);
    label.setLabel(message);

    Panel panel = (Panel)getControl(NONAPPLICABLE_ITEM_PANEL, Panel.class);
    panel.setVisible(visible);
  }

  private String getNotApplicableMessage(String editorName, PresetItemData itemData)
  {
    // The message lists the source labels of the scopes the item does not apply to, joined with
    // commas, together with the editor's configured label.
    List scopes = this.m_presetEditorContainer.getNonApplicableScopes(itemData);
    List scopeLabels = new ArrayList(scopes.size());
    for (IPresetScopeProvider.PresetScope scope : (List<IPresetScopeProvider.PresetScope>)scopes)
    {
      scopeLabels.add(scope.getSourceLabel());
    }
    return (getString("MSG_INVALID_ITEM_FOR_SCOPE", new String[] { (String)this.m_includedComponentNames.get(editorName), StringUtil.join(scopeLabels, ",") }));
  }

  private void invokeLocator() {
    ArgumentList args = new ArgumentList();
    // Single selection, preselecting the previously chosen object; the result arrives in
    // onComplete.
    args.add("multiselect", "false");
    args.add("selectedobjectids", this.m_selectedId);

    ActionService.execute("presetobjectlocator", args, getContext(), this, this);
  }
}
