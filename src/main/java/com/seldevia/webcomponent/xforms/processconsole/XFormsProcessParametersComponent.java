/*
 * Edits the parameters of a BPM process through an XForms form shown in a dialog. onInit loads the
 * process once and caches it, sets the form's template from the process's parameter form id and
 * its instance from the parameter XML, and records each parameter's original value and primitive
 * type id. Submitting reads the edited instance, converts each value by its type into the modified
 * map, moves to the "confirm" page and fills a grid with only the parameters whose values changed.
 * Commit writes the submitted document back to the process. Cancel returns to "start" and reloads
 * the instance from the process. Commit and cancel are enabled only on the confirm page.
 */
package com.seldevia.webcomponent.xforms.processconsole;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessParameterMetaData;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.bpm.utils.XMLUtils;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.impl.util.StringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.ObjectUtils;
import org.exolab.castor.types.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsProcessParametersComponent
  extends XFormsComponent
{
  /**
   * Loaded once by getProcess(String) and then reused. If loading fails it stays null, so the
   * template id, the instance and the original values stay empty.
   */
  private IDfProcessEx m_processObj;
  public static String CONFIRM_PANEL = "_CONFIRM_PANEL";
  public static String XFORMS_PANEL = "_XFORMS_PANEL";
  /**
   * Rebuilt on every submit from the edited instance. Parameters whose element is empty get no
   * entry here.
   */
  public Map<String, Object> m_paramNameToValueMapMod = new HashMap();
  /**
   * Maps each parameter name to its primitive type id from the process metadata. It drives both
   * the conversion of submitted text and the comparison used for the confirm grid.
   */
  public Map<String, Object> m_paramNameToTypeMap = new HashMap();
  public static final String PAGE_START = "start";
  public static final String PAGE_CONFIRM = "confirm";
  /**
   * Only ever set to true in this class, by updateModifiedDatagrid when a changed value is found.
   */
  private boolean m_isParamValueModified = false;
  /**
   * The instance kept from the last submit; onCommitChanges writes exactly this document.
   */
  public Document m_document = null;
  protected final int TOTAL_COL_COUNT = 3;
  protected final int COL_INDX_NAME = 0;
  protected final int COL_INDX_VALUE = 1;
  protected final int COL_INDX_TYPE = 2;
  public static final String COL_NAME = "var_name";
  public static final String COL_VALUE = "var_value";
  public static final String COL_TYPE = "var_type";
  public static final String COL_MOD_VALUE = "var_value_mod";
  protected final String COL_DATE_TYPE = "DATE";
  protected final String COL_STRING_TYPE = "STRING";
  protected final String COL_INT_TYPE = "INTEGER";
  protected final String COL_FLOAT_TYPE = "FLOAT";
  protected final String COL_BOOL_TYPE = "BOOLEAN";
  protected final String[] m_priColNames = { "var_name", "var_value", "var_type" };
  /**
   * Columns of the confirm grid: name, original value and modified value, in the order
   * setRowValues fills each row.
   */
  protected final String[] m_priColNamesMod = { "var_name", "var_value", "var_value_mod" };
  /**
   * Baseline values taken from the process metadata at init and compared against the submitted
   * values.
   */
  public Map<String, Object> m_paramNameToValueMapOrig = new HashMap();
  public static final String CONTROL_GRID = "__CONTROL_GRID";
  public static final String CONTROL_GRID_MOD = "__CONTROL_GRID_MOD";
  
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    String objectId = args.get("objectId");
    XForms xforms = (XForms)getControl("xform1", XForms.class);
    xforms.setObjectId(null);
    // getFormTemplateId runs twice, but only the first call fetches the process, because
    // getProcess(String) returns early once the process is cached.
    args.add("templateId", getFormTemplateId(args).getId());
    xforms.setTemplateId(getFormTemplateId(args));
    xforms.setInstance(getFormInstance(objectId));
    // Must follow the calls above, because getProcess() only returns the cached process and never
    // loads it.
    setParamNameValueMapOrig();
    // Without write permission the form is read-only, and onSubmitTrigger then just closes the
    // dialog.
    if (!WorkflowFormsUtil.hasWritePermissionOnForm(objectId, this)) {
      xforms.setReadOnly(true);
    }
  }
  
  protected IDfId getFormTemplateId(ArgumentList args)
  {
    String objectId = args.get("objectId");
    IDfId templateId = null;
    if ((objectId != null) && (objectId.length() > 0))
    {
      // Loads and caches the process. On failure a non-fatal error is registered and null is
      // returned as the template id.
      getProcess(objectId);
      if (this.m_processObj != null) {
        try
        {
          templateId = this.m_processObj.getParameterFormId();
        }
        catch (DfException e)
        {
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_GET_TEMPLATE_ID", e);
        }
      }
    }
    return templateId;
  }
  
  public boolean isParamValueModified()
  {
    return this.m_isParamValueModified;
  }
  
  private IDfProcessEx getProcess()
  {
    return this.m_processObj;
  }
  
  private void getProcess(String processId)
  {
    // The first id that loads wins; a later call with a different id still leaves the first
    // process in place.
    if (this.m_processObj != null) {
      return;
    }
    try
    {
      this.m_processObj = ((IDfProcessEx)getDfSession().getObject(new DfId(processId)));
    }
    catch (DfException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_PROCESS_ID", e);
    }
  }
  
  protected Document getFormInstance(String processId)
  {
    Document document = null;
    if ((processId != null) && (processId.length() > 0))
    {
      getProcess(processId);
      try
      {
        if (this.m_processObj != null) {
          document = ProcessDataHelper.getXMLProcessParametersDocument(this.m_processObj);
        }
      }
      catch (ParserConfigurationException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_GET_XML_DOC", null);
      }
      catch (DfException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_GET_PROC_PARAMS", null);
      }
    }
    return document;
  }
  
  public void onCancelTrigger(Control control, ArgumentList args)
  {
    ((DialogContainer)getContainer()).onClose(null, null);
  }
  
  public void onSubmitTrigger(Control control, ArgumentList args)
  {
    XForms xforms = (XForms)getControl("xform1");
    // A read-only form has nothing to confirm, so submit acts as close.
    if (!xforms.isReadOnly())
    {
      this.m_document = xforms.getResultInstance();
      try
      {
        // Cleared first so that values from an earlier submit do not carry over when a field is
        // emptied.
        this.m_paramNameToValueMapMod.clear();
        setParamNameValueMapMod(this.m_document);
        // Reached only if every value converted, so a conversion error keeps the current page and
        // shows the matching message.
        setComponentPage("confirm");
        updateModifiedDatagrid();
      }
      catch (XPathExpressionException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
      }
      catch (TransformerException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
      }
      catch (ParserConfigurationException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
      }
      catch (NumberFormatException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_NUMBER_FORMAT", new Object[] { e.getMessage() }, null);
      }
      catch (ParseException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_DATE", new Object[] { e.getMessage() }, null);
      }
      catch (DfException e)
      {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
      }
    }
    else
    {
      ((DialogContainer)getContainer()).onClose(null, null);
    }
  }
  
  private void updateModifiedDatagrid()
  {
    Datagrid datagrid = (Datagrid)getControl("__CONTROL_GRID_MOD", Datagrid.class);
    TableResultSet resultSet = new TableResultSet(this.m_priColNamesMod);
    // Walks only the original parameter names, so a name that appears only in the submitted
    // instance never shows in the grid.
    for (String name : this.m_paramNameToValueMapOrig.keySet())
    {
      Object origValue = this.m_paramNameToValueMapOrig.get(name);
      Object modValue = this.m_paramNameToValueMapMod.get(name);
      String[] row;
      // type id 4 is a date parameter
      if (((Integer)this.m_paramNameToTypeMap.get(name)).intValue() == 4)
      {
        // Two nulls count as equal and a single null counts as a change; otherwise the dates are
        // compared. Example: original null and modified a date gives a row.
        if ((origValue == null) || (modValue == null) ? origValue != modValue : ((Date)origValue).compareTo((Date)modValue) != 0)
        {
          // DateFormat style 2 is MEDIUM, for both the date and the time, in the user's locale.
          DateFormat dateFormat = DateFormat.getDateTimeInstance(2, 2, LocaleService.getLocale());
          row = setRowValues(name, origValue == null ? "" : dateFormat.format(origValue), modValue == null ? "" : dateFormat.format(modValue));
          resultSet.add(row);
          this.m_isParamValueModified = true;
        }
      }
      else
      {
        // ObjectUtils.toString turns null into "", so a missing value equals an empty one.
        // Example: original Integer 5 and modified 5 give "5" and "5", so no row; original 5 with
        // the field emptied gives "5" against "", so a row is added.
        String origText = ObjectUtils.toString(origValue);
        String modText = ObjectUtils.toString(modValue);
        if (!origText.equals(modText))
        {
          row = setRowValues(name, origText, modText);
          resultSet.add(row);
          this.m_isParamValueModified = true;
        }
      }
    }
    // Replaces whatever the grid showed with the set of changed rows.
    datagrid.getDataProvider().clearResults();
    datagrid.getDataProvider().setDfSession(getDfSession());
    datagrid.getDataProvider().setResultSet(resultSet, null);
  }
  
  public boolean onCommitChanges()
  {
    try
    {
      // Writes the instance stored by the last submit, not the form's current state.
      ProcessDataHelper.setXMLProcessParametersDocument(this.m_processObj, this.m_document);
    }
    catch (XPathExpressionException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
    }
    catch (TransformerException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
    }
    catch (ParserConfigurationException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
    }
    catch (DfException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
    }
    return true;
  }
  
  public boolean onCancelChanges()
  {
    // Going back to "start" and reloading the instance from the process discards the edits;
    // returning false is this method's result for cancel.
    setComponentPage("start");
    reset();
    return false;
  }
  
  private void reset()
  {
    if (this.m_processObj != null) {
      try
      {
        // Re-reads the parameters stored on the process, so the form shows saved values again; any
        // exception leaves the form as it was.
        Document document = ProcessDataHelper.getXMLProcessParametersDocument(this.m_processObj);
        XForms xforms = (XForms)getControl("xform1");
        xforms.setInstance(document);
      }
      catch (Exception e) {}
    }
  }
  
  private boolean isConfirmationPage()
  {
    return "confirm".equals(getComponentPage());
  }
  
  private String[] setRowValues(String name, String origValue, String modValue)
  {
    String[] row = new String[3];
    row[0] = name;
    row[1] = origValue;
    row[2] = modValue;
    return row;
  }
  
  public void setParamNameValueMapMod(Document document)
    throws TransformerException, DfException, ParserConfigurationException, XPathExpressionException, NumberFormatException, ParseException
  {
    Element root = document.getDocumentElement();
    // Each element child of /ProcessData/Parameters is named after a parameter and holds its value
    // as text.
    Element parameters = XMLUtils.getElement(root, "/ProcessData/Parameters");
    NodeList children = parameters.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node node = children.item(i);
      // Node type 1 is the DOM element node, so whitespace and other text nodes are skipped.
      if (node.getNodeType() == 1)
      {
        Element element = (Element)node;
        String tagName = element.getTagName();
        String elementValue = XMLUtils.getElementValue(element);
        // Empty values are skipped, so those parameters stay absent from the modified map and
        // compare as null.
        if ((!StringUtil.isEmptyOrNull(tagName)) && (!StringUtil.isEmptyOrNull(elementValue)))
        {
          int type = ((Integer)this.m_paramNameToTypeMap.get(tagName)).intValue();
          Object value = null;
          // convert the text value according to the parameter's primitive type id
          switch (type)
          {
          case 0: 
            value = Boolean.valueOf(elementValue);
            break;
          case 4: 
            // The text is parsed as an XML Schema date-time by Castor's DateTime and then
            // converted to a Date.
            value = new DateTime(elementValue).toDate();
            break;
          case 1: 
            // Non-numeric text such as "abc" throws NumberFormatException, which onSubmitTrigger
            // reports as an invalid number; "42" becomes Integer 42.
            value = Integer.parseInt(elementValue);
            break;
          case 5: 
            value = Double.parseDouble(elementValue);
            break;
          default: 
            // Any other type id keeps the raw text, as the string type does.
            value = elementValue;
          }
          this.m_paramNameToValueMapMod.put(tagName, value);
        }
      }
    }
  }
  
  private void setParamNameValueMapOrig()
  {
    try
    {
      if (getProcess() != null)
      {
        String[] parameterNames = getProcess().getParameterNames();
        for (String name : parameterNames)
        {
          IDfProcessParameterMetaData metaData = getProcess().getParameterMetaData(name);
          // The metadata type id is stored for use by the conversion switch and by the date branch
          // of the grid comparison.
          this.m_paramNameToTypeMap.put(name, metaData.getPrimitiveType().getId());
          this.m_paramNameToValueMapOrig.put(name, metaData.getValue());
        }
      }
    }
    catch (DfException e)
    {
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_SET_PROC_PARAMS", new Object[] { e.getMessage() }, null);
    }
  }
  
  public Map<String, Object> getParamNameValueMap()
  {
    // Returns the converted values from the last submit, not the originals.
    return this.m_paramNameToValueMapMod;
  }
  
  public boolean canCommitChanges()
  {
    // Commit and cancel are offered only after a submit has reached the confirm page.
    return isConfirmationPage();
  }
  
  public boolean canCancelChanges()
  {
    return isConfirmationPage();
  }
}
