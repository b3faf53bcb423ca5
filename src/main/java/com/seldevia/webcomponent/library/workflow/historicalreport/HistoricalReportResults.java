package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.format.WorkflowCompleteTypeFormatter;
import com.seldevia.web.formext.control.docbase.format.WorkflowDurationFormatter;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.savereport.SaveReport;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Base component showing historical report results.
 *
 */
public abstract class HistoricalReportResults extends Component implements Observer, IReturnListener
{
   /**
    * This control id is used for every datagrid lookup in this class.
    */
   public static final String CONTROL_GRID = "doclistgrid";

   /** The report title string */
   protected String m_strReportTitle = ""; 

   /** The dql used by the datagrid dataproviders to fill the datagrid. */
   protected String m_strDql = null;

   /** Whether the datagrid must be updated on the next render. */
   protected boolean m_bQueryUpdateRequired = true;
   
   /**
    * The selected process id.
    * 
    *  The process name is retrieved from the process id.
    */ 
   protected String m_strProcessId = null;

   /**
    * readConfig replaces this list and detaches the old one as a control listener.
    */
   protected ComponentColumnDescriptorList m_columns = null;

   /**
    * Keeps track of which columns are visible. Applied to the datagrid
    * when it is updated.
    */
   protected Set m_visibleColumns;

   /**
    * Initialize the component.
    *
    * @param args
    *           the component's arguments
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);

      // Registers for navigation changes. update() then reloads the column setup.
      NavigationObservable obs = NavigationObservable.getObservable(this);
      obs.addObserver(this);

      // The query may be absent. setQuery stores null without passing it to the data provider.
      String strQuery = args.get("query");

      String strTitle = args.get("title");
      if ( strTitle != null )
         m_strReportTitle = strTitle;
      
      String strProcessId = args.get("process_id");
      if ( strProcessId != null )
    	  m_strProcessId = strProcessId;

      Datagrid dg = (Datagrid) getControl(CONTROL_GRID,Datagrid.class);
      readConfig(dg);

      // The visible column set is computed only here and in update(). updateDatagridControl
      // applies it.
      m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());

      setQuery(strQuery);
   }

   /**
    * Launch the save report locator to export the report results.
    *
    * @param button
    *           the button that was clicked
    * @param args
    *           the arguments
    */
   public void onExport(Button button, ArgumentList args)
   {
      setComponentNested("savereportlocator",
                         args,
                         getContext(),
                         new FormActionReturnListener(this, "onReturnFromExportReportLocator"));
   }

   /**
    * Builds an HTML document from all result pages and saves it with SaveReport. It returns
    * silently when the locator returns no name or folder.
    */
   public void onReturnFromExportReportLocator(Form formObject, Map map)
   {
      // map is null or empty if the locator returned no values
      if (map == null || map.size() == 0)
         return;

      // Get the report name and folder path returned by the locator
      String strReportName = (String)map.get("objectName");
      String strFolderPath = (String)map.get("folderPath");

      // Validate the input
      if ( (strReportName == null) || (strFolderPath == null) )
         return;

      // Create the "output" content
      StringBuffer sbContent = new StringBuffer();

      //header
      String strHeader = "<html><head><meta charset=\"UTF-8\"><title></title></head><body>" ;
      sbContent.append(strHeader);

      // Add the heading
      saveReportHeading(sbContent);

      // Add the colum names
      saveReportColumnNames(sbContent);

      // Add the data
      saveReportContent(sbContent);

      //footer
      String strFooter = "</body></html>";
      sbContent.append(strFooter);

      // Save the output to docbase as a DOCUMENT, within the specified
      // folder path and document name.
      if ( SaveReport.SaveReportToDocbase(getDfSession(), strReportName, strFolderPath, sbContent.toString()) )
         MessageService.addMessage(this, "MSG_SAVE_REPORT_SUCCESS", new Object[] { strReportName, strFolderPath });
      else
         MessageService.addMessage(this, "MSG_SAVE_REPORT_FAILURE", new Object[] { strReportName, strFolderPath });
   }

   /**
    * Initialize the datagrid on render.
    */
   public void onRender()
   {
      super.onRender();

      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      DataProvider provider = dg.getDataProvider();
      // The session is set on every render, even when the query is not rebuilt.
      provider.setDfSession(getDfSession());

      // The grid is rebuilt only when flagged. The flag starts true and update() sets it again.
      if ( m_bQueryUpdateRequired )
      {
         updateDatagridControl();
         m_bQueryUpdateRequired = false;
      }
   }

   /**
    * This method allows the grid to modify the runtime column properties for
    * this grid. (the component level)
    *
    * @param ctl -
    *           control instance
    * @param args -
    *           arguments container
    */
   public void onClickColumnsPrefs(Control ctl, ArgumentList args)
   {
      // set the component to be used to store changes received from column
      // selector component.
      String configPath = "component[id=" + getComponentId() + "]." + getColumnConfigElementName();
      // For example, the component id processdetailreportresults gives the path
      // "component[id=processdetailreportresults].columns_list".
      ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), args, configPath, getColumnsPreferenceId());
   }

   /**
    * Handles return event, called when ColumnSelector component finishes.
    *
    * @param formContext
    *           the originator form, <code>ColumnSelector</code>
    * @param params
    *           the arguments upon return
    */
   public void onReturn(Form formContext, Map params)
   {
      ColumnSelector.updateColumnPreference(params, getColumnsPreferenceId(), this);
   }

   /**
    * <code>Observer</code> update method. This gets called when user changes the view.
    *
    * @param o
    * <code>Observable</code> of the event.
    * @param arg
    *           argument passed from the Observable
    */
   public void update(Observable o, Object arg)
   {
      // reload the column configuration
      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      readConfig(dg);

      m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());

      // Set together with m_bQueryUpdateRequired, so the next render re-applies the columns and
      // query.
      setRefreshDataRequired(true, true);

      // update the datagrid on the next render
      m_bQueryUpdateRequired = true;
   }

   /**
    * Event handler for doing a component level refresh.
    */
   public void onRefreshData()
   {
      super.onRefreshData();

      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      DataProvider provider = dg.getDataProvider();
      provider.refresh();
   }

   public String getReportTitle()
   {
      return m_strReportTitle;
   }

   public void setQuery(String dql)
   {
      // A null query is stored, but the provider keeps its previous query until
      // updateDatagridControl runs.
      m_strDql = dql;
      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      if ( m_strDql != null )
      {
         dg.getDataProvider().setQuery(getDql());
      }
   }

   /**
    * 
    * @param processId
    * 				the process id
    */
   public void setProcessId(String processId)
   {
      m_strProcessId = processId;
   }

   // =======================
   // Protected helper methods
   // =======================

   protected void saveReportHeading(StringBuffer sbContent)
   {
      // Write the report name
      sbContent.append(escapeHtml(this.getReportTitle()));
      sbContent.append("<br>");
      sbContent.append("<br>");
   }

   protected void saveReportColumnNames(StringBuffer sbContent)
   {
	   
	   //do the html 
	   sbContent.append("<table border=1 cellspacing=0 cellpadding=0>");
	   sbContent.append("<tr>");
	   
	      List columnDefinitions = m_columns.getColumnDescriptors();
	      ColumnDescriptor col = null;
	      for (int i=0; i<columnDefinitions.size(); i++)
	      {
	         col = (ColumnDescriptor)columnDefinitions.get(i);
	         if (col.isVisible())
	         {
	            col.getAttribute();
	            String strArgLabel = col.getLabel();
	            
	            sbContent.append("<td>");
	            // Labels are escaped like the cell values.
	            sbContent.append(escapeHtml(strArgLabel));
	            sbContent.append("</td>");
	         }
	      }
	      sbContent.append("</tr>").append("</table>");
   }

   protected void saveReportContent(StringBuffer sbContent)
   {
      Datagrid dg = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
      DataProvider provider = dg.getDataProvider();
      
      int iNumCols = dg.getVisibleColumns().toArray().length;
      String columnValue = null;
      sbContent.append("<table border=1 cellspacing=0 cellpadding=0>");
      // iCounter acts as a done flag. It becomes 1 after the last page has been written.
      int iCounter = 0; // Set once the last page has been written
      boolean bMoreRows = true;
      
      // Walks every page of the provider, not just the one on screen.
      while (iCounter == 0 )
      {
         // Bind to the current page
         provider.initBind();

         // initBind leaves the provider on the page's first row; an empty result has none
         if (provider.getResultsCount() == 0)
            bMoreRows = false;

         // The current row is written before moving to the next one
         for (; bMoreRows; bMoreRows = provider.nextRow())
         {
            sbContent.append("<tr>");
            
            StringBuffer cellContent = new StringBuffer();            
                        
            List columnDefinitions = m_columns.getColumnDescriptors();
            ColumnDescriptor col = null;
            for (int i=0; i<columnDefinitions.size(); i++)
            {
	            col = (ColumnDescriptor)columnDefinitions.get(i);
		         if (col.isVisible())
	    	     {
	            	String strAttr = col.getAttribute();
	            	col.getLabel();
		            
	            	columnValue = provider.getDataField(strAttr);
	            	// Null values become "", so no formatter is applied to them.
	            	if (columnValue == null) columnValue = "";
	            	// Escaping happens before the line-break replacement, so the inserted break
	            	// markup is not escaped.
	            	columnValue = escapeHtml(columnValue);
		            
	            	// Replace end-of-line characters with line breaks
	            	columnValue = columnValue.replace(SaveReport.s_eol, SaveReport.s_linebreak);			 						
		            
		            //Turn durations, dates and complete types to human readable
	            	if (columnValue.length() > 0){
		            
	            		// The duration check comes first, so an attribute containing "duration" is
	            		// never date-formatted.
	            		if (this.isDurationColumn(strAttr)){
			            	WorkflowDurationFormatter wf = new WorkflowDurationFormatter();
			            	columnValue = wf.format(columnValue);
	            		}
	            		else if (this.isDateColumn(strAttr)){
	            			DateValueFormatter dvf = new DateValueFormatter();
		                    dvf.setType( "short" );
	            			columnValue = dvf.format(columnValue);
	            		}
			            else if (this.isCompleteTypeColumn(strAttr)){
	            			WorkflowCompleteTypeFormatter wf = new WorkflowCompleteTypeFormatter();
			            	columnValue = wf.format(columnValue);
	            		}
	            	}
			         
			         cellContent.append("<td>");
			         cellContent.append(columnValue);
			         cellContent.append("</td>");  
			         
	            }
	        }
            
            sbContent.append(cellContent.toString());
            
            sbContent.append("</tr>");
         }

         // Move to the next page, if any
         if (provider.hasNextPage())
         {
            provider.nextPage();
            bMoreRows = true;
         }
         else
         {
            // The "outer" loop will terminate the next iteration
            iCounter += 1;
         }
      }

      // After the export the provider is put back on its first page.
      provider.firstPage();
      	
      	//do the html 
	   	sbContent.append("</table>");
   }

   /**
    * Null is returned as null. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    */
   private static String escapeHtml(String text)
   {
      if (text == null)
         return text;
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   protected void setPreferences()
   {
      // If no page size is configured under this key, the provider's page size is left as it is.
      Integer pageSize = getConfigLookup().lookupInteger("application.display.classic", new Context());
      if(pageSize != null)
      {
         DataProvider provider = ((Datagrid)getControl(CONTROL_GRID, Datagrid.class)).getDataProvider();
         provider.setPageSize(pageSize);
      }
   }

   /**
    * Read configuration from file
    *
    * @param grid -
    *           datagrid control that's generating the getAttributes form
    */
   protected void readConfig(Datagrid grid)
   {
      // The old list is detached before it is replaced, so it no longer receives control events.
      if ( m_columns != null )
         removeControlListener(m_columns);

      m_columns = new ComponentColumnDescriptorList(this, getColumnConfigElementName(), getColumnsPreferenceId());
   }

   /**
    * Get visibility of the columns in the current view. The given preference
    * id is used to retrieve the preference; without a preference the
    * column configuration is used.
    *
    * @param key the preference id
    * @return a Set object containing column names as string that are visible
    */
   protected Set getColumnVisibility(String key)
   {
      List pref = null;
      // A null or empty key skips the preference and falls back to the column config.
      if (key != null && key.length() > 0)
         pref = ColumnListUtil.getPreferenceAsList(key, EnvironmentConfigScope.USER);

      Set set = null;
      if (pref != null)
      {
         Iterator i = pref.iterator();
         // An empty preference list leaves set null. There is no fallback to the config in that
         // case.
         if (i.hasNext())
            set = new HashSet(13, (float) 1.0);

         while (i.hasNext())
         {
            String name = MultiSelectorUtil.getValueFromElement(i.next());
            if (name != null && name.length() != 0)
            {
               set.add(name);
            }
         }
      }
      else
      {
         IConfigElement config = lookupElement(getColumnConfigElementName());
         if (config != null)
         {
            set = new HashSet(13, (float) 1.0);
            for (Iterator itcol = config.getChildElements("column"); itcol.hasNext();)
            { // each column defined in the config file
               IConfigElement columnElem = (IConfigElement) itcol.next();
               Boolean visible = columnElem.getValueAsBoolean();
               // Only columns whose value is explicitly false are excluded. A missing or
               // non-boolean value counts as visible.
               if (visible != null && !visible.booleanValue())
                  continue;

               // Columns without an attribute element add nothing.
               IConfigElement attrElem = columnElem.getChildElement("attribute");
               if (attrElem != null)
                  set.add(attrElem.getValue());
            }
         }
      }
      return set;
   }

   /**
    * Set the datagrid's visible columns to the attributes of the column
    * descriptors that are marked visible.
    */
   protected void setColumnVisibility()
   {
      // This is built from the descriptors' own flags, not from m_visibleColumns.
      HashSet visibleColumns = new HashSet();

      List columns = m_columns.getColumnDescriptors();
      ColumnDescriptor col = null;

      for (int i=0; i<columns.size(); i++)
      {
         col = (ColumnDescriptor)columns.get(i);
         if (col.isVisible())
         {
            visibleColumns.add(col.getAttribute());
         }
      }

      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
      dg.setVisibleColumns(visibleColumns);
   }

   // ================
   // "Abstract" methods
   // ================

   /**
    * @return the configuration element
    *         default return the historical report config property
    */
   protected String getColumnConfigElementName()
   {
      return "columns_list";
   }

   /**
    * @return the preference id used to store the column setup
    */
   protected abstract String getColumnsPreferenceId();

   /**
    * Apply the visible columns and the query to the datagrid's data provider.
    */
   protected void updateDatagridControl()
   {
      Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

      dg.setVisibleColumns(m_visibleColumns);

      DataProvider provider = dg.getDataProvider();
      provider.setDfSession(getDfSession());
      // Old results are cleared before the new query is set.
      provider.clearResults();
      provider.setQuery(getDql());
   }

   /**
    * @return the dql used to select columns to be displayed.
    */
   protected String getDql()
   {
      return m_strDql;
   }

   /**
    * Determine if the column is a date field or regular column
    * @param colAttr	the column's attribute
    * @return	 true if date column, false otherwise */
   protected boolean isDateColumn( String colAttr )
   {
      boolean f = false;
      // Exact, case-sensitive attribute names.
      if ( colAttr.equals("start_date_utc") ||
           colAttr.equals("complete_date_utc") ||
           colAttr.equals("creation_date_utc") )
      {
         f = true;
      }
      return f;
   }

   /**
    * Determine if the column is a workflow complete type column
    * @param colAttr	the column's attribute
    * @return	 true if complete type column, false otherwise */
   protected boolean isCompleteTypeColumn( String colAttr )
   {
      boolean f = false;
      if ( colAttr.equals("complete_type") )
      {
         f = true;
      }
      return f;
   }
   
   /**
    * Determine if column is a duration column
    * @param colAttr	the column's attribute
    */
   protected boolean isDurationColumn( String colAttr )
   {
      boolean f = false;
      // This is a substring match. total_duration, paused_duration and active_duration all match.
      if ( colAttr.indexOf("duration") != -1 )
      {
         f = true;
      }
      return f;
   }
   
   /**
    * Returns the process name, given the process id. 
    * @param strProcessId	the process id */
   protected String getProcessName( String strProcessId )
   {
	   // Look up the process name from the docbase
	   IDfPersistentObject processObj = null;
	   String sRetval = null;
	   if (strProcessId != null)
	   {
		   try{
			   // DfException is ignored and null is returned. The caller then shows no process
			   // name.
			   processObj = getDfSession().getObject(new DfId(strProcessId));
			   if (processObj != null)
				   sRetval = processObj.getString("object_name");
		   }
		   catch(DfException de){}
	   }

	   return sRetval;
   }
}
