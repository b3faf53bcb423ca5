/*
 * Shows the process variables visible to the current workflow task's activity in a four-column
 * datagrid and writes edited values back to the work item. On init, if the session supports
 * structured data types, setProcessVariables loads the work item from the top form's task and
 * sorts each visible variable into a primitive-value table or a structured-type table.
 * updateDataGrid then turns both tables into grid rows, one row per attribute for structured
 * variables. On commit, canSaveProcessVariable checks mandatory values first. Each row is then
 * routed by variable name either to a primitive setter or into a per-variable DOM document, and
 * each document is saved whole at the end. The top form must implement both ITaskStateContainer
 * and ITaskMgrContainer, or the casts fail.
 */
package com.seldevia.webcomponent.library.workflow.taskprocessvariables;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.bpm.sdt.IDfPrimitiveType;
import com.seldevia.bpm.sdt.IDfStructuredDataType;
import com.seldevia.bpm.sdt.IDfStructuredDataTypeAttribute;
import com.seldevia.bps.utils.XPathUtils;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DateUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;
import com.seldevia.webcomponent.library.workflow.taskmgrcontainer.ITaskMgrContainer;

import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskProcessVariables extends Component
{
  /**
   * Set in setProcessVariables and read by updateDataGrid and every save method; it stays null
   * until that load runs.
   */
  private IDfWorkitemEx m_objWorkitemEx;
  /**
   * Column positions; they match the order of m_priColNames and the slots filled by setRowValues.
   */
  protected final int TOTAL_COL_COUNT = 4;
  protected final int COL_INDX_NAME = 0;
  protected final int COL_INDX_XPATH = 1;
  protected final int COL_INDX_VALUE = 2;
  protected final int COL_INDX_TYPE = 3;
  public static final String COL_NAME = "var_name";
  public static final String COL_XPATH = "var_xpath";
  public static final String COL_VALUE = "var_value";
  public static final String COL_TYPE = "var_type";
  /**
   * Marker put in the hidden type column for date rows; savePrimitiveData compares against the
   * same literal to parse the text back into a date.
   */
  protected final String COL_DATE_TYPE = "DATE";
  /**
   * Column names for the TableResultSet; they must stay in the order setRowValues fills.
   */
  protected final String[] m_priColNames = {"var_name", "var_xpath", "var_value", "var_type"};
  /**
   * Variable name to value; date variables hold an IDfTime, with DF_NULLDATE standing for no
   * value.
   */
  private Hashtable m_primitiveDataType;
  /**
   * Variable name to its IDfStructuredDataType, used to list attributes for display and to find an
   * attribute's repeating flag on save.
   */
  private Hashtable m_structureDataType;
  /**
   * Variable name to the DOM document built during one commit; setSDTDocument refills it with
   * empty documents each time.
   */
  private Hashtable m_structureDataTypeDocument;
  public static final String CONTROL_GRID = "__CONTROL_GRID";

  public TaskProcessVariables()
  {
    m_primitiveDataType = new Hashtable();
    m_structureDataType = new Hashtable();
    m_structureDataTypeDocument = new Hashtable();
  }

  /**
   * If the support check throws, it counts as unsupported, so the grid is left unfilled and both
   * tables stay empty.
   */
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
    boolean bSupported = false;
    try
    {
      bSupported = WorkflowUtil.isSDTSupported(getDfSession());
    }
    catch (DfException dex)
    {
      bSupported = false;
    }
    if (bSupported)
    {
      // The grid is filled only when loading succeeded; on failure setProcessVariables has already
      // reported the error.
      if (setProcessVariables())
        updateDataGrid();
    }
  }

  /**
   * Grid rows are matched to controls by a running index, and the iterator only counts rows, so
   * the index must advance once per contained control.
   */
  public boolean onCommitChanges()
  {
    boolean bReturn = true;
    if (!canSaveProcessVariable())
    {
      setErrorMessage("MSG_PV_NO_VALUE", null);
      return false;
    }
    Datagrid objDataGrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    int iRowRefIndex = 0;
    java.util.Iterator itControls = objDataGrid.getContainedControls();
    try
    {
      // With an empty grid nothing is written and the method returns true.
      if (itControls.hasNext())
      {
        // Documents must exist before the rows are read, because setDocument fetches the document
        // for each structured row.
        setSDTDocument();
        while (itControls.hasNext())
        {
          itControls.next();
          Label objName = (Label)getControl("var_name", iRowRefIndex, Label.class);
          String strVariableName = objName.getLabel();
          // Rows with no name are skipped, but the index still advances so later rows keep their
          // position.
          if (strVariableName != null)
            if (m_primitiveDataType.containsKey(strVariableName))
              savePrimitiveData(iRowRefIndex);
            else
            if (m_structureDataType.containsKey(strVariableName))
              saveSDTData(iRowRefIndex);
          iRowRefIndex++;
        }
        // Written only after all rows, so each structured variable's document carries every
        // attribute row before it is stored.
        saveStructureDataType();
      }
    }
    catch (Exception dex)
    {
      // Any failure returns false, but setter calls made before the failure are not reverted here.
      bReturn = false;
      setErrorMessage("MSG_ERROR_SAVING_PRO_VAR", dex);
    }
    return bReturn;
  }

  /**
   * Builds all rows into a new result set and replaces the grid's results. Primitive rows come
   * first, then structured rows, each in Hashtable enumeration order.
   */
  protected void updateDataGrid()
  {
    Datagrid objDataGrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    TableResultSet objResultSet = new TableResultSet(m_priColNames);
    String strVariableName1 = null;
    String strDateTime = null;
    for (java.util.Enumeration objEnum = m_primitiveDataType.keys(); objEnum.hasMoreElements();)
    {
      strVariableName1 = (String)objEnum.nextElement();
      Object objPrimitiveValue = m_primitiveDataType.get(strVariableName1);
      if (objPrimitiveValue instanceof IDfTime)
      {
        IDfTime dfTime = (IDfTime)objPrimitiveValue;
        strDateTime = DateUtil.getDateTimeFormat(3, 2).format(dfTime.getDate());
        // The DATE type lands in the hidden column, which sends this row through the date-parsing
        // branch of savePrimitiveData.
        objResultSet.add(setRowValues(strVariableName1, "", strDateTime, "DATE"));
      } else
      {
        // Hashtable cannot hold null values, so toString is called on a non-null value; these rows
        // get an empty xpath and type.
        objResultSet.add(setRowValues(strVariableName1, "", objPrimitiveValue.toString(), ""));
      }
    }

    // An error here is reported, but the primitive rows already added are still shown.
    try
    {
      String strVariableName = null;
      for (java.util.Enumeration objEnum2 = m_structureDataType.keys(); objEnum2.hasMoreElements();)
      {
        strVariableName = (String)objEnum2.nextElement();
        Element eValue = getWorkitemEx().getStructuredDataTypeVariableValue(strVariableName);
        IDfStructuredDataType pDataType = (IDfStructuredDataType)m_structureDataType.get(strVariableName);
        IDfStructuredDataTypeAttribute attributes[] = pDataType.getAttributes();
        for (int i = 0; i < attributes.length; i++)
        {
          IDfStructuredDataTypeAttribute attr = attributes[i];
          // The attribute name serves as the XPath under the variable's element. Multiple matches
          // are joined by getXpathValue: {"a","b"} shows as "a,b", the same form setDocument
          // splits on save.
          String strVariableValue[] = XPathUtils.getValues(eValue, attr.getName());
          objResultSet.add(setRowValues(strVariableName, attr.getName(), getXpathValue(strVariableValue), ""));
        }

      }

    }
    catch (Exception dex)
    {
      setErrorMessage("MSG_ERROR_DISPLAY_PRO_VAR", dex);
    }
    // Results are cleared before the new set goes in, so rows from an earlier fill do not remain.
    objDataGrid.getDataProvider().clearResults();
    objDataGrid.getDataProvider().setDfSession(getDfSession());
    objDataGrid.getDataProvider().setResultSet(objResultSet, null);
  }

  /**
   * Resolves the work item from the inbox task, then reads the metadata of each name the activity
   * lists as visible. Returns false, with an error set, if any DfException occurs.
   */
  protected boolean setProcessVariables()
  {
    try
    {
      IWorkflowTask oTask = (IWorkflowTask)getInboxTask();
      setWorkitemEx((IDfWorkitemEx)getDfSession().getObject(oTask.getItemId()));
      IDfActivityEx pActivityEx = (IDfActivityEx)getWorkitemEx().getActivity();
      String strVisibleVariableNames[] = pActivityEx.getVisibleVariableNames();
      IDfProcessEx pProcessEx = getProcess(getWorkitemEx());
      for (int i = 0; i < strVisibleVariableNames.length; i++)
      {
        IDfProcessVariableMetaData pVarMetaData = pProcessEx.getVariableMetaData(strVisibleVariableNames[i]);
        if (pVarMetaData.isPrimitiveType())
        {
          Object value = getWorkitemEx().getPrimitiveVariableValue(strVisibleVariableNames[i]);
          Object objResult = value;
          // Dates are wrapped in DfTime so that updateDataGrid's IDfTime branch formats them; a
          // missing date becomes DF_NULLDATE.
          if (pVarMetaData.getPrimitiveType().equals(IDfPrimitiveType.DATE))
            if (value == null)
              objResult = DfTime.DF_NULLDATE;
            else
              objResult = new DfTime((Date)value);
          m_primitiveDataType.put(strVisibleVariableNames[i], objResult);
          // Skips the structured-type branch, which handles every non-primitive variable.
          continue;
        }
        IDfStructuredDataType sdtType = pVarMetaData.getStructuredDataType();
        m_structureDataType.put(strVisibleVariableNames[i], sdtType);
      }

    }
    catch (DfException dex)
    {
      setErrorMessage("MSG_ERROR_FETCHING_PRO_VAR", dex);
      return false;
    }
    return true;
  }

  /**
   * Two lookups: the work item's workflow id gives the workflow, and its process id gives the
   * process.
   */
  protected IDfProcessEx getProcess(IDfWorkitemEx pWorkitemEx)
    throws DfException
  {
    IDfWorkflowEx pDfWorkflowEx = (IDfWorkflowEx)getDfSession().getObject(pWorkitemEx.getWorkflowId());
    return (IDfProcessEx)getDfSession().getObject(pDfWorkflowEx.getProcessId());
  }

  /**
   * Packs one grid row in column order: name, xpath, value, type.
   */
  private String[] setRowValues(String strVarName, String strXpath, String strValue, String strType)
  {
    String strRowValue[] = new String[4];
    strRowValue[0] = strVarName;
    strRowValue[1] = strXpath;
    strRowValue[2] = strValue;
    strRowValue[3] = strType;
    return strRowValue;
  }

  /**
   * Zero until setProcessVariables has run, or when structured types are unsupported.
   */
  public int getStructureDataTypeCount()
  {
    return m_structureDataType.size();
  }

  public int getPrimitiveDataTypeCount()
  {
    return m_primitiveDataType.size();
  }

  private IDfWorkitemEx getWorkitemEx()
  {
    return m_objWorkitemEx;
  }

  private void setWorkitemEx(IDfWorkitemEx oWorkitemEx)
  {
    m_objWorkitemEx = oWorkitemEx;
  }

  /**
   * The top form must implement ITaskStateContainer.
   */
  private ITask getInboxTask()
  {
    ITaskStateContainer oStateContainer = (ITaskStateContainer)getTopForm();
    return oStateContainer.getTaskState();
  }

  /**
   * Records the message both as the component's return error and as a non-fatal error with the
   * error service.
   */
  private void setErrorMessage(String strMessageKey, Exception dex)
  {
    setReturnError(strMessageKey, null, dex);
    WebComponentErrorService service = WebComponentErrorService.getService();
    service.setNonFatalError(this, strMessageKey, dex);
  }

  /**
   * DATE rows parse the entered text with DfTime and store a Date. Other rows store the entered
   * text unchanged.
   */
  private void savePrimitiveData(int iRowIndex)
    throws DfException
  {
    Label objVariableName = (Label)getControl("var_name", iRowIndex, Label.class);
    Text objVariableValue = (Text)getControl("var_value", iRowIndex, Text.class);
    Hidden objVariableType = (Hidden)getControl("var_type", iRowIndex, Hidden.class);
    String strVariableType = objVariableType.getValue();
    if (strVariableType.equals("DATE"))
    {
      DfTime dftime = new DfTime(objVariableValue.getValue());
      getWorkitemEx().setPrimitiveObjectValue(objVariableName.getLabel(), dftime.getDate());
    } else
    {
      getWorkitemEx().setPrimitiveObjectValue(objVariableName.getLabel(), objVariableValue.getValue());
    }
  }

  /**
   * The xpath column holds the attribute name, which looks up the attribute so its repeating flag
   * chooses how setDocument writes the value.
   */
  private void saveSDTData(int iRowIndex)
    throws DfException, Exception
  {
    String strVariableName = null;
    String strXpath = null;
    String strVariableValue = null;
    String strVariableType = null;
    IDfStructuredDataType pStructuredDataType = null;
    Label objVariableName = (Label)getControl("var_name", iRowIndex, Label.class);
    Label objVariableXpath = (Label)getControl("var_xpath", iRowIndex, Label.class);
    Text objVariableValue = (Text)getControl("var_value", iRowIndex, Text.class);
    Hidden objVariableType = (Hidden)getControl("var_type", iRowIndex, Hidden.class);
    strVariableName = objVariableName.getLabel();
    strXpath = objVariableXpath.getLabel();
    strVariableValue = objVariableValue.getValue();
    strVariableType = objVariableType.getValue();
    pStructuredDataType = (IDfStructuredDataType)m_structureDataType.get(strVariableName);
    IDfStructuredDataTypeAttribute pSDTattr = pStructuredDataType.getAttribute(strXpath);
    setDocument(strVariableName, pStructuredDataType.getName(), strXpath, strVariableValue, pSDTattr.isRepeating());
  }

  /**
   * Writes into the document created by setSDTDocument, addressing nodes as root/attribute under
   * the structured type's name.
   */
  private void setDocument(String strVariableName, String strStrucRootName, String strAttrName, String strAttrValue, boolean bRepeating)
    throws ParserConfigurationException
  {
    Document document = (Document)m_structureDataTypeDocument.get(strVariableName);
    if (bRepeating)
    {
      // repeating attributes are entered as a comma-separated list, one indexed element per token
      java.util.StringTokenizer oTokenizer = new java.util.StringTokenizer(strAttrValue, ",");
      // XPath positions start at 1. For example, "x,y" on root R and attribute A sets R/A[1]=x and
      // R/A[2]=y.
      int attrCount = 1;
      if (oTokenizer.countTokens() == 0)
      {
        // An empty value, or one made only of commas, still writes a single empty element.
        XPathUtils.setValue(document, strStrucRootName + "/" + strAttrName, "");
      } else
      {
        for (; oTokenizer.hasMoreTokens(); attrCount++)
          XPathUtils.setValue(document, strStrucRootName + "/" + strAttrName + "[" + attrCount + "]", oTokenizer.nextToken());

      }
    } else
    {
      XPathUtils.setValue(document, strStrucRootName + "/" + strAttrName, strAttrValue);
    }
    m_structureDataTypeDocument.put(strVariableName, document);
  }

  /**
   * Creates a fresh empty document for every structured variable, replacing any left from an
   * earlier commit.
   */
  private void setSDTDocument()
    throws ParserConfigurationException
  {
    for (java.util.Enumeration objEnum = m_structureDataType.keys(); objEnum.hasMoreElements();)
    {
      String strVariableName = (String)objEnum.nextElement();
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      m_structureDataTypeDocument.put(strVariableName, document);
    }

  }

  /**
   * Stores each variable's root element on the work item as its new structured value.
   */
  private void saveStructureDataType()
    throws DfException
  {
    for (java.util.Enumeration dfe = m_structureDataTypeDocument.keys(); dfe.hasMoreElements();)
    {
      String strVariableName = (String)dfe.nextElement();
      Document document = (Document)m_structureDataTypeDocument.get(strVariableName);
      getWorkitemEx().setStructuredDataTypeVariableValue(strVariableName, document.getDocumentElement());
    }

  }

  /**
   * Joins values with commas and no spaces; an empty array gives "".
   */
  private String getXpathValue(String value[])
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < value.length; i++)
      if (buffer.length() > 0)
        buffer.append(",").append(value[i]);
      else
        buffer.append(value[i]);

    return buffer.toString();
  }

  /**
   * Blocks the commit only when the task has process variables, they are mandatory and the grid
   * was never initialized.
   */
  public boolean canCommitChanges()
  {
    boolean bCanCommit = true;
    if (hasProcessVariable() && isProcessVariableMandatory())
    {
      Datagrid objDataGrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
      if (!objDataGrid.isInitialized())
        bCanCommit = false;
    }
    return bCanCommit;
  }

  /**
   * Fails on the first named row, primitive or structured, whose value is null or empty. Unnamed
   * rows are skipped, and nothing is checked unless variables exist and are mandatory.
   */
  private boolean canSaveProcessVariable()
  {
    boolean bCanSave = true;
    if (hasProcessVariable() && isProcessVariableMandatory())
    {
      Datagrid objDataGrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
      int iRowRefIndex = 0;
      for (java.util.Iterator itControls = objDataGrid.getContainedControls(); itControls.hasNext();)
      {
        itControls.next();
        Label objVariableName = (Label)getControl("var_name", iRowRefIndex, Label.class);
        if (objVariableName.getLabel() != null)
        {
          Text objVariableValue = (Text)getControl("var_value", iRowRefIndex, Text.class);
          String strVariableValue = objVariableValue.getValue();
          if (strVariableValue == null || strVariableValue.length() <= 0)
          {
            bCanSave = false;
            break;
          }
        }
        iRowRefIndex++;
      }

    }
    return bCanSave;
  }

  /**
   * Only a "mandatory" setting equal to "true", in any case, makes values required; a missing
   * setting means optional.
   */
  protected boolean isProcessVariableMandatory()
  {
    boolean bReturn = false;
    String strMandatory = lookupString("mandatory");
    if (strMandatory != null && strMandatory.equalsIgnoreCase("true"))
      bReturn = true;
    else
      bReturn = false;
    return bReturn;
  }

  /**
   * The top form must implement ITaskMgrContainer.
   */
  protected boolean hasProcessVariable()
  {
    ITaskMgrContainer oContainer = (ITaskMgrContainer)getTopForm();
    return oContainer.hasProcessVariables();
  }
}
