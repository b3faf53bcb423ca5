package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * Admin page that runs one DQL statement and shows rows in a grid or a message. It can also show
 * the last SQL the server generated.
 */
public class DqlEditor extends Component
{
  //global variables
  private Vector m_columnNames = null;
  private ArrayList m_columnTypes;
  private Random m_randomNumberGenerator = null;

  // control ids
  public static final String CONTROL_RESULTS_TEXT = "txtResults";
  public static final String CONTROL_RESULTS_HTML = "lblResults";
  public static final String CONTROL_SHOWASTEXT = "radShowAsText";
  public static final String CONTROL_SHOWASHTML = "radShowAsHTML";
  public static final String CONTROL_SETCOLUMNWIDTH = "chkColWidth";
  public static final String CONTROL_COLUMNWIDTH = "txtColumnWidth";
  public static final String CONTROL_MAXRESULTS = "ddlMaxResults";
  public static final String CONTROL_VALID = "valid";
  public static final String SQL_PANEL = "sqlpanel";
  public static final String SQL_CHECKBOX = "sqlcheckbox";
  public static final String SQL_RESULT_PANEL = "sqlresultpanel";
  public static final String SQL_RESULT = "sqlresult";
  public static final String CONTROL_DQL = "txtDQL";
  public static final String COLUMN_LABEL_NAME = "columnname";
  public static final String CONTROL_GRID = "controlgrid";
  public static final String RESULTS_PANEL = "resultspanel";
  public static final String ERROR_PANEL = "errorpanel";
  public static final String ERROR_LABEL = "errorlabel";
  public static final String OUTPUT_PANEL = "outputpanel";
  public static final String OUTPUT_LABEL = "outputlabel";
  
  /* 
   * Initialize global variables and controls
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    // if ver is 5.0 or greater, enable sql checkbox
    hidePanel(SQL_PANEL);
    try
    {
      String ver = getDfSession().getServerConfig().getString("r_server_version");
      // Only the first three characters are parsed, so "5.3..." gives 5.3. A shorter string
      // throws.
      Float fVer = new Float(ver.substring(0,3));
        
      if(fVer.floatValue() >= 5.0)
        showPanel(SQL_PANEL);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    
    hidePanel(SQL_RESULT_PANEL);
    
    hidePanel(RESULTS_PANEL);
    hidePanel(ERROR_PANEL);
    hidePanel(OUTPUT_PANEL);
    
    m_randomNumberGenerator = new Random();
    
    TextArea sqlTxtBox = (TextArea) getControl (SQL_RESULT,TextArea.class);
    Label errLabel = (Label)getControl (ERROR_LABEL, Label.class);
  }

  /*
  * Make a query when the user presses the execute button.
  */
  public void onClickExecute(Button button, ArgumentList args)
  {
    executeQuery();
  }

  /*
  * Update Data event
  */
  public void onUpdateData(Control control, ArgumentList args)
  {
    //not used currently
  }

  public void onClickShowAsText(Radio radio, ArgumentList args)
  {
    //not used currently
  }

  public void onClickShowAsHTML(Radio radio, ArgumentList args)
  {
    //not used currently
  }

  public void onSetColumnWidth(Text txColumnWidth)
  {
    //not used currently
  }

  /*
  * Return a unique name for a column label control, COLUMN_LABEL_NAME_random
  */
  public String getColumnLabelControlName(int index)
  {
    String labelName = null;
    labelName = COLUMN_LABEL_NAME + "_" +  
                Integer.toString (Math.abs(m_randomNumberGenerator.nextInt()));
    return labelName;
  }

  /*
  * Return the column's label for the given column index.
  */
  public String getColumnLabel(int columnIndex)
  {
    String columnLabel = null;
    if (m_columnNames != null)
      columnLabel = (String) m_columnNames.elementAt(columnIndex);
    
    return columnLabel;
  }

  /*
  * Return the column's data type for the given column index.
  * If the column type was not found, return the default type 6 (DM_UNDEFINED).
  */
  public int getColumnType(int columnIndex)
  {
    int columnType = IDfAttr.DM_UNDEFINED;
    if (m_columnTypes != null)
    {
      // columnIndex must be below the last query's column count, or get throws.
      Integer storedType = (Integer) m_columnTypes.get(columnIndex);
      if (storedType != null)
        columnType = storedType.intValue();
    }
    
    return columnType;
  }

  /*
  * Return the total number of attributes created by the most recent
  * query result.
  */
  public int getAttributeCount()
  {
    int attrCount = 0;
    if (m_columnNames != null)
      attrCount = m_columnNames.size();

    return attrCount;
  }

  /*
  * Execute the DQL query in the text area.  Store the result values in a
  * scrolling dataprovider, which will deliver the results to the GUI.
  */
  private void executeQuery()
  {    
    showPanel(RESULTS_PANEL);
    hidePanel(ERROR_PANEL);
    hidePanel(OUTPUT_PANEL);
    
    boolean errorOccurred = false;
    // Reset first so that getAttributeCount and getColumnLabel report nothing after a failed
    // query.
    m_columnNames = null;
    IDfCollection collection = null;

    String dqlString = ((TextArea) getControl(CONTROL_DQL)).getValue();

    //determine if this query is an execute or select query
    boolean isSelect = true;
    // Statements starting with select, in any case and without trimming, take the grid
    // path, where the grid runs the DQL again. All other statements keep the collection open so
    // their rows can be read below.
    String lowDql = dqlString.toLowerCase();
    if (!lowDql.startsWith("select"))
      isSelect = false;

    // An empty statement changes only the panels set above.
    if (dqlString.length()!=0)
    {
      //first execute the query
      try
      {
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(dqlString);
        // The statement runs here even on the grid path, to learn the column names and types
        // first.
        collection = query.execute(getDfSession(), IDfQuery.DF_QUERY);
        int attrCount = collection.getAttrCount();
        
        //build the result column name array 
        m_columnNames = new Vector();
        m_columnTypes = new ArrayList();
        for (int i=0; i < attrCount; i++)
        {
          IDfAttr attr = collection.getAttr(i);
          String columnName = attr.getName();
          m_columnNames.add(columnName);
          
          //also store the columns data type
          int dataType = attr.getDataType();
          m_columnTypes.add(new Integer(dataType));
        }
      }
      catch (DfException e)
      {
        if (collection != null)
          closeCollection(collection);

        showPanel(ERROR_PANEL);
        hidePanel(RESULTS_PANEL);

        Label errLabel = (Label)getControl(ERROR_LABEL, Label.class);
        errLabel.setLabel(getString("MSG_ERROR_DESCRIPTION") + e.getMessage());

        errorOccurred = true;
      }
      finally
      {
        // Only grid-path collections are closed here. Otherwise the collection stays open for the
        // row loop below.
        if (isSelect == true)
          closeCollection(collection);
      }
      
      //if user wants to execute a select query, 
      //and no errors were found, build the dataprovider
      if (!errorOccurred)
      {
         if (isSelect == true)
         {
            Datagrid controlGrid = (Datagrid) getControl (CONTROL_GRID, Datagrid.class);
            // Earlier results are cleared before the new query is set.
            controlGrid.getDataProvider().clearResults();
            controlGrid.getDataProvider().setQuery(dqlString);
          }
         else
         {     
            boolean executeError = false;
            
            Vector vUserInfo = new Vector();
            try
            {
              // Every value is read as a string in column order, giving one Vector per row.
              while (collection.next())
              {
                Vector versionVector = new Vector();
                
                for (int iColIdx=0; iColIdx < m_columnNames.size(); iColIdx++)
                {
                  versionVector.add(collection.getValueAt(iColIdx).asString());
                }
                
                vUserInfo.add(versionVector);
              }
            }
            catch (DfException e)
            {
              if (collection != null)
                closeCollection(collection);
              showPanel(ERROR_PANEL);
              hidePanel(RESULTS_PANEL);
              
              Label errLabel = (Label)getControl(ERROR_LABEL, Label.class);
              errLabel.setLabel(getString("MSG_ERROR_DESCRIPTION") + e.getMessage());
              
              executeError = true;
            }
            finally
            {
              closeCollection(collection);
            }
            
            //if no errors were found, show the output 
            if (!executeError)
            {
              // A statement with no result columns shows a "no rows affected" message instead of
              // an empty grid.
              if (m_columnNames.size() > 0)
              {
                //show the execute query results with data table
                Datagrid controlGrid = (Datagrid) getControl (CONTROL_GRID, Datagrid.class);
                controlGrid.getDataProvider().clearResults();
                
                String [] columnNames = new String [m_columnNames.size()];
                
                //copy the elements
                for(int nIndex = 0; nIndex < m_columnNames.size(); nIndex++)
                {
                  columnNames[nIndex] = (String)m_columnNames.elementAt(nIndex);
                }
                // The grid receives rows already held in memory, so this statement is not run
                // again.
                TableResultSet dapResultSet = new TableResultSet(vUserInfo, columnNames);
                
                controlGrid.getDataProvider().setScrollableResultSet(dapResultSet);
              }
              else
              {
                hidePanel(RESULTS_PANEL);
                hidePanel(ERROR_PANEL);
                
                showPanel(OUTPUT_PANEL);
                Label outLabel = (Label)getControl(OUTPUT_LABEL, Label.class);
                outLabel.setLabel(getString("MSG_NO_ROWS_AFFECTED"));
              }
            }
         }
      }

      //show the sql result panel if requested
      Checkbox chkox = (Checkbox)getControl(SQL_CHECKBOX, Checkbox.class);
      boolean showSqlResultPanel = chkox.getValue();
      
      if (showSqlResultPanel)
      {
        TextArea sqlTxtBox = (TextArea)getControl(SQL_RESULT, TextArea.class);
        // This is read right after this method ran the statement, so it reflects that run.
        sqlTxtBox.setValue(getSqlQuery());
        this.showPanel(SQL_RESULT_PANEL);
      }
      else
        this.hidePanel(SQL_RESULT_PANEL);
    }
  }

  private String getSqlQuery()
  {
    String result = null;
    
    try
    {
      IDfSession session= getDfSession();
      // The finally closes the collection even when reading fails. Null is returned when there is
      // no row.
      IDfCollection objColl = session.apply(null, "GET_LAST_SQL", null,null,null);
      
      try
      {
        if(objColl.next()) 
          result = objColl.getString("result");
      }
      finally
      {
        objColl.close();
      }
    } 
    catch (DfException e) 
    {
      throw new WrapperRuntimeException(e);
    }
    
    return result;
  }
  
  /*
  * Override onRender to set the session on the grid's dataprovider.
  */
  public void onRender()
  {
    super.onRender();
    Datagrid controlGrid = (Datagrid) getControl (CONTROL_GRID, Datagrid.class);
    // The data provider gets the current session on every render, before it loads the query set in
    // executeQuery.
    controlGrid.getDataProvider().setDfSession(getDfSession());
    
    return;
  }
   
  /*
   * close the collection object
   */
  private void closeCollection(IDfCollection collection)
  {
	// Null is accepted so that callers can pass a collection whose query never returned. Close
	// failures are rethrown unchecked.
	if (collection != null)
	{
	  try
	  {
	    collection.close();
	  }
	  catch (DfException e)
	  {
	    throw new WrapperRuntimeException(e);
	  }
	}
  }
  
  /**
   * Visibility and enabled state change together, and only when the visibility actually differs.
   */
  private void hidePanel(String panelName)
  {
    Panel panel = (Panel) getControl(panelName, Panel.class);
    if (panel.isVisible())
    {
      panel.setVisible(false);
      panel.setEnabled(false);
    }
  }
  
  private void showPanel(String panelName)
  {
    Panel panel = (Panel) getControl(panelName, Panel.class);
    if (!panel.isVisible())
    {
      panel.setVisible(true);
      panel.setEnabled(true);
    }
  }
}
