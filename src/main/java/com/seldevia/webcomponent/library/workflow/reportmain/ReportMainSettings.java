/*
 * Backs a modal settings dialog for a workflow report, where the user picks which workflows to
 * report on and whether to show only overdue items. onInit reads the incoming settings into
 * fields, and updateControls copies those fields onto the radios, labels, links and overdue panel.
 * Radio clicks change m_filter and enable the matching edit link. Edit links open a nested
 * locator, and its return handler writes the chosen user, document or template back into the
 * fields before redrawing the filter panel. onCommitChanges validates the selection, reads the
 * overdue day count and publishes every field as a return value keyed by the PARAM_ names.
 */
package com.seldevia.webcomponent.library.workflow.reportmain;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Iterator;
import java.util.Map;

public class ReportMainSettings extends Component
{
  public static final String USER_RADIO_CONTROL_NAME = "__USER_RADIO_CONTROL_NAME";
  public static final String ALL_WORKFLOWS_RADIO_CONTROL_NAME = "__ALL_WORKFLOWS_RADIO_CONTROL_NAME";
  public static final String DOCUMENT_RADIO_CONTROL_NAME = "__DOCUMENT_RADIO_CONTROL_NAME";
  public static final String TEMPLATE_RADIO_CONTROL_NAME = "__TEMPLATE_RADIO_CONTROL_NAME";
  public static final String USER_NAME_LABEL_CONTROL_NAME = "__USER_NAME_LABEL_CONTROL_NAME";
  public static final String DOCUMENT_NAME_LABEL_CONTROL_NAME = "__DOCUMENT_NAME_LABEL_CONTROL_NAME";
  public static final String TEMPLATE_NAME_LABEL_CONTROL_NAME = "__TEMPLATE_NAME_LABEL_CONTROL_NAME";
  public static final String EDIT_USER_LINK_CONTROL_NAME = "__EDIT_USER_LINK_CONTROL_NAME";
  public static final String EDIT_DOCUMENT_LINK_CONTROL_NAME = "__EDIT_DOCUMENT_LINK_CONTROL_NAME";
  public static final String EDIT_TEMPLATE_LINK_CONTROL_NAME = "__EDIT_TEMPLATE_LINK_CONTROL_NAME";
  public static final String OVERDUE_ONLY_CHECK_CONTROL_NAME = "__OVERDUE_ONLY_CHECK_CONTROL_NAME";
  public static final String OVERDUE_DAYS_TEXT_CONTROL_NAME = "__OVERDUE_DAYS_TEXT_CONTROL_NAME";
  public static final String OVERDUE_PANEL_CONTROL_NAME = "__OVERDUE_PANEL_CONTROL_NAME";
  public static final String PARAM_FILTER = "filter";
  public static final String PARAM_OVERDUE_ONLY = "overdueOnly";
  public static final String PARAM_USER_NAME = "userName";
  public static final String PARAM_DOCUMENT_ID = "documentId";
  public static final String PARAM_DOCUMENT_NAME = "documentName";
  public static final String PARAM_TEMPLATE_ID = "templateId";
  public static final String PARAM_TEMPLATE_NAME = "templateName";
  public static final String PARAM_OVERDUE_DAYS = "overdueDays";
  /**
   * Filter code chosen by the radio handlers: 7 is user, 6 is all workflows, 4 is document and 2
   * is template. Any other value is shown as the user radio but fails validate.
   */
  protected int m_filter = 7;
  protected boolean m_overdueOnly = false;

  /**
   * Zero means no day count: updateOverduePanel shows it as empty text, and an empty or
   * non-numeric entry becomes 0 again on commit.
   */
  protected int m_overdueDays = 0;
  protected String m_userName = null;

  protected String m_documentName = null;

  /**
   * Set only from a non-empty documentId argument or from a locator selection, and always together
   * with m_documentName.
   */
  protected String m_documentId = null;

  protected String m_templateName = null;

  protected String m_templateId = null;

/**
 * Fields must all be set before updateControls pushes them onto the controls. The filter argument
 * is required, because Integer.parseInt throws NumberFormatException on null or non-numeric text.
 */
public void onInit(ArgumentList args)
  {
    super.onInit(args);
    String filter = args.get(PARAM_FILTER);
    this.m_filter = Integer.parseInt(filter);

    String overdueOnly = args.get(PARAM_OVERDUE_ONLY);

    // Boolean.valueOf yields true only for "true" in any letter case, so a missing overdueOnly
    // argument means false.
    Boolean tempvar = Boolean.valueOf(overdueOnly);
    this.m_overdueOnly = tempvar.booleanValue();
    this.m_userName = args.get(PARAM_USER_NAME);

    String value = null;
    value = args.get(PARAM_DOCUMENT_ID);
    // A document name given without a non-empty id is ignored, so name and id stay paired.
    if ((value != null) && (value.length() > 0)) {
      this.m_documentId = value;
      this.m_documentName = args.get(PARAM_DOCUMENT_NAME);
    }

    value = args.get(PARAM_TEMPLATE_ID);
    if ((value != null) && (value.length() > 0)) {
      this.m_templateId = value;
      this.m_templateName = args.get(PARAM_TEMPLATE_NAME);
    }

    String overdueDays = args.get(PARAM_OVERDUE_DAYS);
    // A missing or empty day count keeps the default 0, but non-numeric text throws here, unlike
    // in onCommitChanges.
    if ((overdueDays != null) && (overdueDays.length() > 0)) {
      this.m_overdueDays = Integer.parseInt(overdueDays);
    }
    updateControls();
    setModal(true);
  }

public void onRefreshData()
{
  super.onRefreshData();
  updateControls();
}

/**
 * m_filter is set before the empty-name check, so onEditUser's guard passes and the user locator
 * opens at once when no user has been chosen yet.
 */
public void onClickUserRadio(Radio acontrol, ArgumentList arglist)
{
  this.m_filter = 7;
  updateControlsOnSettingsSelection(USER_RADIO_CONTROL_NAME);

  if ((this.m_userName == null) || (this.m_userName.length() == 0))
    onEditUser(acontrol, arglist);
}

public void onClickAllWorkflowsRadio(Radio acontrol, ArgumentList arglist)
{
  this.m_filter = 6;
  updateControlsOnSettingsSelection(ALL_WORKFLOWS_RADIO_CONTROL_NAME);
}

public void onClickDocumentRadio(Radio acontrol, ArgumentList arglist)
{
  this.m_filter = 4;
  updateControlsOnSettingsSelection(DOCUMENT_RADIO_CONTROL_NAME);
}

public void onClickTemplateRadio(Radio acontrol, ArgumentList arglist)
{
  this.m_filter = 2;
  updateControlsOnSettingsSelection(TEMPLATE_RADIO_CONTROL_NAME);
}

/**
 * Enables only the edit link that matches the selected radio. Selecting all workflows disables all
 * three links.
 */
protected void updateControlsOnSettingsSelection(String aselectedcontrolname)
{
  Link link = null;

  link = (Link)getControl(EDIT_USER_LINK_CONTROL_NAME, Link.class);
  link.setEnabled(USER_RADIO_CONTROL_NAME.equals(aselectedcontrolname));

  link = (Link)getControl(EDIT_DOCUMENT_LINK_CONTROL_NAME, Link.class);
  link.setEnabled(DOCUMENT_RADIO_CONTROL_NAME.equals(aselectedcontrolname));

  link = (Link)getControl(EDIT_TEMPLATE_LINK_CONTROL_NAME, Link.class);
  link.setEnabled(TEMPLATE_RADIO_CONTROL_NAME.equals(aselectedcontrolname));
}

/**
 * The guard ignores a click on the link when the user filter is not current. The locator's result
 * comes back through onReturnFromEditUser, which the listener finds by that method name.
 */
public void onEditUser(Control acontrol, ArgumentList arglist)
{
  if (this.m_filter != 7)
    return;
  setComponentNested("useronlylocatorcontainer", arglist, getContext(), new FormActionReturnListener(this, "onReturnFromEditUser"));
}

public void onEditDocument(Control acontrol, ArgumentList arglist)
{
  if (this.m_filter != 4)
    return;
  setComponentNested("reportsysobjectlocatorcontainer", arglist, getContext(), new FormActionReturnListener(this, "onReturnFromEditDocument"));
}

public void onEditTemplate(Control acontrol, ArgumentList arglist)
{
  if (this.m_filter != 2)
    return;
  setComponentNested("wftemplatelocatorcontainer", arglist, getContext(), new FormActionReturnListener(this, "onReturnFromEditTemplate"));
}

/**
 * A null map returns early without redrawing, so the fields and labels stay unchanged.
 */
public void onReturnFromEditUser(Form aform, Map areturnvalues)
{
  if (areturnvalues == null) {
    return;
  }
  try
  {
    LocatorItemResultSet rset = (LocatorItemResultSet)areturnvalues.get("_locator_sel");
    if ((rset != null) && (rset.first())) {
      // Every selected row is collected, but only the first entry becomes m_userName. For example,
      // if a group row comes before a user row, the group's name is kept.
      IDfList list = new DfList(2);
      do {
        // object ids starting with "12" belong to groups
        if (rset.getObject("r_object_id").toString().startsWith("12"))
          list.append(rset.getObject("group_name").toString());
        else
          list.append(rset.getObject("user_name").toString());
      }
      while (rset.next());

      if (list.getCount() > 0) {
        this.m_userName = list.getString(0);
      }
    }
  }
  catch (DfException e) {
    // Wraps the checked DfException thrown by the result-set calls in an unchecked exception,
    // because this handler cannot declare it.
    throw new WrapperRuntimeException(e);
  }
  // Redraws the radios and labels so the new user name shows and the user radio stays checked.
  updateFilterPanel();
}

public void onReturnFromEditDocument(Form aform, Map areturnvalues)
{
  if (areturnvalues == null) {
    return;
  }
  // Only the first selected row is used; any further rows are ignored.
  LocatorItemResultSet rset = (LocatorItemResultSet)areturnvalues.get("_locator_sel");
  if ((rset != null) && (rset.first())) {
    this.m_documentId = rset.getObject("r_object_id").toString();
    this.m_documentName = rset.getObject("object_name").toString();
  }
  updateFilterPanel();
}

public void onReturnFromEditTemplate(Form aform, Map areturnvalues)
{
  if (areturnvalues == null) {
    return;
  }
  LocatorItemResultSet rset = (LocatorItemResultSet)areturnvalues.get("_locator_sel");
  if ((rset != null) && (rset.first())) {
    this.m_templateId = rset.getObject("r_object_id").toString();
    this.m_templateName = rset.getObject("object_name").toString();
  }
  updateFilterPanel();
}

/**
 * Also called from updateOverduePanel with null arguments, which this method never reads. Shows,
 * hides, enables and disables the whole panel and each control inside it to match the checkbox.
 */
public void onSelectOverdueOnly(Control acontrol, ArgumentList arglist)
{
  Checkbox check = (Checkbox)getControl(OVERDUE_ONLY_CHECK_CONTROL_NAME, Checkbox.class);
  this.m_overdueOnly = check.getValue();

  Panel panel = (Panel)getControl(OVERDUE_PANEL_CONTROL_NAME, Panel.class);
  panel.setVisible(this.m_overdueOnly);

  Iterator iter = panel.getContainedControls();
  while (iter.hasNext()) {
    Control control = (Control)iter.next();
    control.setEnabled(this.m_overdueOnly);
    control.setVisible(this.m_overdueOnly);
  }
}

/**
 * Runs only after the base check passes. Filter 6 always passes; filters 7, 4 and 2 need a
 * non-empty user name, document id or template id. An unknown code leaves isok false and so marks
 * the dialog invalid.
 */
public void validate()
{
  super.validate();
  if (!(getIsValid()))
    return;

  boolean isok = false;
  switch (this.m_filter)
  {
  case 7:
    if ((this.m_userName != null) && (this.m_userName.length() != 0))
      isok = true;
    else
      isok = false;
    break;
  case 6:
    isok = true;
    break;
  case 4:
    if ((this.m_documentId != null) && (this.m_documentId.length() != 0))
      isok = true;
    else
      isok = false;
    break;
  case 2:
    if ((this.m_templateId != null) && (this.m_templateId.length() != 0))
      isok = true;
    else {
      isok = false;
    }
  }
  if (!(isok))
    setInvalid();
}

/**
 * Returns false and publishes nothing when the selection is invalid.
 */
public boolean onCommitChanges()
{
  validate();
  if (!(getIsValid())) {
    return false;
  }

  // Reset first, so a hidden panel (overdue-only unchecked) always returns 0 days. If visible, the
  // text "5" gives 5, while "" or "abc" give 0.
  this.m_overdueDays = 0;
  Panel panel = (Panel)getControl(OVERDUE_PANEL_CONTROL_NAME, Panel.class);
  if (panel.isVisible()) {
    Text text = (Text)getControl(OVERDUE_DAYS_TEXT_CONTROL_NAME, Text.class);
    try
    {
      String value = text.getValue();
      if ((value != null) && (value.length() != 0)) {
        this.m_overdueDays = Integer.parseInt(value);
      }
    } catch (NumberFormatException ex) {
      this.m_overdueDays = 0;
    }

  }

  // All fields are returned whatever the filter, so a document id chosen earlier still comes back
  // after switching to the user filter.
  setReturnValue(PARAM_FILTER, new Integer(this.m_filter));

  setReturnValue(PARAM_OVERDUE_ONLY, this.m_overdueOnly);

  setReturnValue(PARAM_USER_NAME, this.m_userName);

  setReturnValue(PARAM_DOCUMENT_ID, this.m_documentId);

  setReturnValue(PARAM_DOCUMENT_NAME, this.m_documentName);

  setReturnValue(PARAM_TEMPLATE_ID, this.m_templateId);

  setReturnValue(PARAM_TEMPLATE_NAME, this.m_templateName);

  setReturnValue(PARAM_OVERDUE_DAYS, new Integer(this.m_overdueDays));

  return true;
}

/**
 * Clearing the return values leaves the caller no settings to apply from a cancelled dialog.
 */
public boolean onCancelChanges()
{
  clearReturnValues();
  return true;
}

protected void updateControls()
{
  updateFilterPanel();

  updateOverduePanel();
}

/**
 * The default branch handles code 7 and also any unknown code, so the user radio is checked then.
 */
protected void updateFilterPanel()
{
  Radio control = null;

  switch (this.m_filter)
  {
  default:
    control = (Radio)getControl(USER_RADIO_CONTROL_NAME, Radio.class);
    updateControlsOnSettingsSelection(USER_RADIO_CONTROL_NAME);
    break;
  case 4:
    control = (Radio)getControl(DOCUMENT_RADIO_CONTROL_NAME, Radio.class);
    updateControlsOnSettingsSelection(DOCUMENT_RADIO_CONTROL_NAME);
    break;
  case 2:
    control = (Radio)getControl(TEMPLATE_RADIO_CONTROL_NAME, Radio.class);
    updateControlsOnSettingsSelection(TEMPLATE_RADIO_CONTROL_NAME);
    break;
  case 6:
    control = (Radio)getControl(ALL_WORKFLOWS_RADIO_CONTROL_NAME, Radio.class);
    updateControlsOnSettingsSelection(ALL_WORKFLOWS_RADIO_CONTROL_NAME);
  }

  // control is never null here, because every path through the switch assigns it.
  control.setValue(true);

  // The user label is set even when m_userName is null or empty, with no prompt text. The document
  // and template labels fall back to localized prompts.
  Label label = (Label)getControl(USER_NAME_LABEL_CONTROL_NAME, Label.class);
  label.setLabel(this.m_userName);

  label = (Label)getControl(DOCUMENT_NAME_LABEL_CONTROL_NAME, Label.class);
  String labelText = null;
  if ((this.m_documentName != null) && (this.m_documentName.length() > 0))
    labelText = this.m_documentName;
  else {
    labelText = getNlsClass().getString("MSG_SELECT_DOCUMENT", LocaleService.getLocale());
  }
  label.setLabel(labelText);

  label = (Label)getControl(TEMPLATE_NAME_LABEL_CONTROL_NAME, Label.class);

  labelText = null;
  if ((this.m_templateName != null) && (this.m_templateName.length() > 0))
    labelText = this.m_templateName;
  else {
    labelText = getNlsClass().getString("MSG_SELECT_TEMPLATE", LocaleService.getLocale());
  }

  label.setLabel(labelText);
}

protected void updateOverduePanel()
{
  Checkbox check = null;
  check = (Checkbox)getControl(OVERDUE_ONLY_CHECK_CONTROL_NAME, Checkbox.class);
  check.setValue(this.m_overdueOnly);

  Text text = null;
  text = (Text)getControl(OVERDUE_DAYS_TEXT_CONTROL_NAME, Text.class);
  String value = null;
  // Maps 0 to empty text so an unset count shows a blank field instead of "0".
  value = (this.m_overdueDays == 0) ? "" : String.valueOf(this.m_overdueDays);
  text.setValue(value);

  // Runs after the checkbox value is set, so the panel's visibility follows the restored
  // m_overdueOnly and not a user click.
  onSelectOverdueOnly(null, null);
}
}
