/*
 * Renders an XForms list-view element as a paged data grid inside a JSP page. setControlProperties
 * copies the element's size, auto-fit flags, delimiter and DQL onto the control, and renderEnd
 * later calls renderDatagrid, which prepares companion controls, builds the query and includes the
 * search grid JSP. The query comes from makeQuery, which reads leaf values of the XForms result
 * instance and substitutes them for $name$ placeholders. Before that, canRObjectIdBeAdded runs a
 * trial query to decide whether r_object_id is prepended. The fields m_escapeChar and m_isEscaped
 * carry escape state between makeQuery and getParameterValues.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.tools.dql.DQLUtility;
import com.seldevia.tools.util.DateUtility;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.xforms.engine.chiba.ListViewControl;
import com.seldevia.xforms.engine.chiba.SearchResultControl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates xforms div tags and renders a Client Browser datagrid inside div tags for an XForms listview element.
 * It sets the height and width properties of control to the ListView element's height and width
 * declared in the XForms document.
 */
public class XFormsListViewControlTag extends XFormsControlTag
{
	/**
	 * Attribute names handed to the data provider through setCustomAttributesInQuery on every grid
	 * render.
	 */
	private static String [] 	s_customAttrsNoDocInfo = {"taskName", "contentType", "itemType", "topic_status"};
	
	/**
	 * Refreshed from the control at the start of each makeQuery call, before getParameterValues
	 * uses it to detect escaped wildcards in parameter values.
	 */
	private String		m_escapeChar = null;
	/**
	 * Only getParameterValues writes this field, and only ever sets it to true; makeQuery reads it
	 * to decide whether to append an ESCAPE clause.
	 */
	private boolean		m_isEscaped = false;

	/**
	 * Suffixes that getControl(String, Class) appends to this control's name to find companion
	 * controls, so a grid named lv1 uses lv1_datagrid, lv1_spacer and so on.
	 */
	public static final String CONTROL_GRID = "datagrid";
	public static final String CONTROL_SPACER = "spacer";
	public static final String CONTROL_CHECKALL = "checkall";
	public static final String CONTROL_LOCK = "sortimg";
	public static final String CONTROL_ADDOBJIDS = "addobjectids";
	public static final String COPNTROL_NODATALABEL = "nodataLabel";
	public static final String COPNTROL_HEADERCELLLIST = "headerCellList";
	public static final String COPNTROL_DATAROWCELLLIST = "dataRowCellList";
	public static final String COPNTROL_ITEMPAERPAGELABEL = "itemperpagelabel";
	public static final String CONTROL_THUMBNAILS = "chkthumbs";
	public static final String CONTORL_HEADER_TABLEID = "tableheader";
	public static final String CONTORL_PAGER_TABLEID = "tablepager";
	public static final String CONTORL_DATAROWS_TABLEID = "tabledatarows";
	
    protected Class getControlClass()
    {
        return XFormsListViewControl.class;
    }


    /**
     * The settings are copied only when both the XForms control and the element with this tag's id
     * exist; otherwise the control keeps the defaults set by the superclass.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);        
        XForms xforms = (XForms) getForm().getControl(getXFormsId());
        if (xforms != null)
        {
	        AbstractFormControl xformsControl = (AbstractFormControl) xforms.getXFormsElementById(getXFormsElementId());
	        if (xformsControl != null)
	        {
	    	    // The element is cast through Object because AbstractFormControl and
	    	    // SearchResultControl are not declared as related types here; a different element
	    	    // type would throw ClassCastException.
	    	    SearchResultControl listViewControl = (SearchResultControl)(Object)xformsControl;
	    	    
		        XFormsListViewControl xfControl = (XFormsListViewControl)control;

		        xfControl.setWidthAutoFit(listViewControl.isWidthAutoFit());
	        	xfControl.setHeightAutoFit(listViewControl.isHeightAutoFit());
		        xfControl.setWidth(listViewControl.getWidth());
	        	xfControl.setHeight(listViewControl.getHeight());
		        xfControl.setElement(listViewControl);
		        xfControl.setDelimiter(listViewControl.getDelimiter());
		        xfControl.setDql(listViewControl.getDql());
		        
	        }
        }
    }
    
	private IConfigLookup getConfigLookup()
	{
		return ConfigService.getConfigLookup();
	}

	/**
	 * The page size is set only when the configuration lookup returns an integer, so a missing
	 * entry leaves the provider's existing page size unchanged.
	 */
	private void readPreferences(DataProvider dataProvider)
	{
		Context context = new Context();
		Integer itemsPerPage = getConfigLookup().lookupInteger("application.display.classic", context);

		if(itemsPerPage != null)
			dataProvider.setPageSize(itemsPerPage.intValue());
	}    
	

    /**
     * Initial capacity of the buffer that holds the wrapper div markup.
     */
    private static final int BUFFER_SIZE = 1024;
    
    /*
     * Renders the search results list view grid.
     */
	private void renderDatagrid(JspWriter out) 
	{
    	try
    	{
    		// An invalid form renders no grid at all, not even the wrapper div or the client
    		// resize event.
    		if (!m_xforms.isFormValid())
    		{
    			return;
    		}
    		
    		XFormsListViewControl grid = (XFormsListViewControl) getControl();
    
    		StringBuffer stringBuffer = new StringBuffer(BUFFER_SIZE);
    
    		Panel spacer = (Panel) getControl(CONTROL_SPACER, Panel.class);
    		spacer.setVisible(false);
    		
    		Checkbox chkThumb = (Checkbox) getControl(CONTROL_THUMBNAILS, Checkbox.class);
    		chkThumb.setVisible(false);
    
    		Panel lock = (Panel) getControl(CONTROL_LOCK, Panel.class);
    		lock.setVisible(false);
    
    		// Set the ROIDs to empty.
    		Hidden addObjectIds = (Hidden) getControl(CONTROL_ADDOBJIDS, Hidden.class);
    		// Cleared on each render so object ids left from an earlier request are not submitted
    		// again.
    		addObjectIds.setValue("");
    		
    		Label noDataLabel = (Label) getControl(COPNTROL_NODATALABEL, Label.class);
    		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.control.xforms.xformscontrol.XFormsReadOnlyTableNlsProp");
    
    		noDataLabel.setLabel(bundle.getString("MSG_NO_ITEMS", LocaleService.getLocale()));
    
    		Label showLabel = (Label) getControl(COPNTROL_ITEMPAERPAGELABEL, Label.class);
    		showLabel.setLabel(bundle.getString("MSG_SHOW_ITEMS", LocaleService.getLocale()));
    		
    		Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    		
    		Component parentContainer = (Component)getControl().getContainer();
    		// Registers the grid as a listener on its parent component so it receives that
    		// container's control events.
    		parentContainer.addControlListener(grid);
    	
    		// The trial query in canRObjectIdBeAdded runs first, so the parameters are read and
    		// the query is built twice per render; each pass starts from a fresh parameter map.
    		String query = makeQuery(canRObjectIdBeAdded());
    		
    		DataProvider dp = datagrid.getDataProvider();
    		boolean isSearch = grid.isSearchMode();
    		// The query is applied only on the first render after a search; later renders skip it
    		// because the flag is cleared, so the provider keeps its earlier query while paging or
    		// sorting.
    		if (isSearch)
    		{
    			dp.setQuery(query);
    			// reset the search flag
    			grid.setSearchMode(false);
    		}

    		readPreferences(datagrid.getDataProvider());
    		datagrid.getDataProvider().setDfSession(parentContainer.getDfSession());
    		
    		// 
    		// Add support for custom object type attributes
    		//
    		dp.setCustomAttributesInQuery(s_customAttrsNoDocInfo);

    		//Set default sort column if exists in xfm
    		XForms xforms = (XForms)getForm().getControl(getXFormsId());
    		if (xforms != null)
    		{
		        if (isSearch)
		        {
			        AbstractFormControl xformsControl = (AbstractFormControl) xforms.getXFormsElementById(getXFormsElementId());
			        if (xformsControl != null)
			        {
			        	if ((Object)xformsControl instanceof SearchResultControl)
				        {
	    	    			ListViewControl.Column sortCol =
	    	    	    		((SearchResultControl)(Object)xformsControl).getDefaultSortColumn();
	    		        	if (sortCol != null)
	    		        	{
			   	    	    	// Sort direction 0 is ascending and 1 descending; a column whose
			   	    	    	// sort order is anything other than DESC, in any case, sorts
			   	    	    	// ascending.
			   	    	    	int nIsSorted = 1;
		    			        int nDir = 0;
		
		    			        if ("DESC".equalsIgnoreCase(sortCol.getSortOrder()))
		    	        			nDir = 1;
	    	    		        
		    	        		dp.sort(sortCol.getName(), nDir, nIsSorted);
	    	        		}
				        }
		        	}
		        }    		
    		}
    		
    		// The wrapper div appears only when at least one dimension is fixed; with width 300px
    		// fixed and height auto-fit it becomes <div style='overflow: auto; width: 300px'>.
    		if (!grid.getHeightAutoFit() || !grid.getWidthAutoFit())
    		{
    			stringBuffer.append("<div style='overflow: auto");
    			if (!grid.getWidthAutoFit() && grid.getWidth() != null)
    			{
    				stringBuffer.append("; width: ").append(grid.getWidth());
    			}
    			if (!grid.getHeightAutoFit() && grid.getHeight() != null)
    			{
    				stringBuffer.append("; height: ").append(grid.getHeight());
    			}
    			stringBuffer.append("'>");
    			out.println(stringBuffer.toString());
    			// Emptied so the same buffer can hold the closing tag below.
    			stringBuffer.delete(0, stringBuffer.length());
    		}
    
    		
    		// The included JSP draws the grid; its companion controls are located by the
    		// control_prefix value, which is this control's name.
    		this.pageContext.include(
    				"/taskspace/library/xforms/search/searchdatagrid.jsp"+
    				"?control_prefix=" + getControl().getName() +
    				"&enable_contenxtmenu=" + grid.getEnableContextMenu()
    		);    
    		// Uses the same test as the opening div so that every opened wrapper is closed.
    		if (!grid.getHeightAutoFit() || !grid.getWidthAutoFit())
    		{
    			stringBuffer.append("</div>");
    			out.print(stringBuffer.toString());
    		}
    
    		// resize client renderer table for xforms search control
    		ArgumentList argList = new ArgumentList();
    		argList.add("datagridName", getControl().getElementName(CONTROL_GRID));    	
    		argList.add("offsetLefts", "XFORMS_DATAGRID_LEFTMARGIN");
    		String tmp = m_xforms.getOffsetRights();
    		// Trims the offsets and removes the space after each comma, so "10, 20 " becomes
    		// "10,20".
    		argList.add("offsetRights", tmp.trim().replaceAll(", ", ","));
    		argList.add("offsetBottoms", "XFORMS_DATAGRID_BOTTOMMARGIN");
    		// An auto-fit dimension with a stored size is sent as -1px; otherwise the stored size
    		// is sent as it stands, which may be null.
    		argList.add("width", (grid.getWidthAutoFit() && grid.getWidth() != null ? "-1px" : grid.getWidth()));
    		argList.add("height", (grid.getHeightAutoFit() && grid.getHeight() != null ? "-1px" : grid.getHeight()));

    		getForm().setClientEvent("stretchDatagrid_"+getControl().getName(), argList);
    		
    		// Refreshing the data handler last means the page size, session, custom attributes and
    		// sort set above are all in place before the data loads.
    		datagrid.getDataProvider().getDataHandler().refresh();
    	}
    	catch (Exception e)
    	{
    		// An exception here is printed and every remaining step is skipped, so output can stop
    		// partway through the grid markup.
    		e.printStackTrace();
    	}
    }

    private static final String DQL_PERCENT_WILDCARD = "%";
    private static final String DQL_UNDERSCORE_WILDCARD = "_";
    private static final String DQL_ESCAPE_CLAUSE = " ESCAPE '%s'";
    /**
     * Case-insensitive test for an existing ESCAPE 'x' clause, so a second one is not appended.
     */
    private static final String DQL_ESCAPE_PATTERN = "(?i)ESCAPE '[^ ]+'";
    /**
     * Matches a number, a comma-separated list of numbers or a boolean, such as 12, -3.5, "1, 2,3"
     * or TRUE; the (?i) flag covers the whole pattern.
     */
    private static final String DQL_PLAIN_VALUE_PATTERN = "(?i)-?[0-9]+(\\.[0-9]+)?(\\s*,\\s*-?[0-9]+(\\.[0-9]+)?)*|true|false";
    
	/**
	 * Returns null outside search mode. Otherwise it may prepend r_object_id, substitutes the
	 * result-instance values for the placeholders and appends an ESCAPE clause when escaped
	 * wildcards were found.
	 */
	private String makeQuery(boolean addRObjectId)
	{
		XFormsListViewControl listControl = (XFormsListViewControl)getControl();
		
		m_escapeChar = listControl.getEscapeCharacter();
			
		if (!listControl.isSearchMode())
			return null;
			
		String rawDQL = listControl.getDql();
		
		String lowerCaseQuery = rawDQL.toLowerCase();

		int idxStarPos = lowerCaseQuery.indexOf("*");
		int idxSelectROID = lowerCaseQuery.indexOf("r_object_id");
		int idxWhere = lowerCaseQuery.indexOf("where");
			
		// Inserts when the query names no r_object_id and has no star before WHERE, or when
		// r_object_id appears only after WHERE. For example, "select object_name from dm_document
		// where a=1" becomes "select r_object_id,  object_name from dm_document where a=1".
		if ( ( idxStarPos == -1 || idxStarPos > idxWhere ) && !lowerCaseQuery.contains("r_object_id") || ( idxWhere > -1 && idxSelectROID > idxWhere) )
		{     
			// insert 'r_object_id' right after the 'select'
			int fromPos = lowerCaseQuery.indexOf("select");
			if (fromPos != -1)
			{
				// checked if the caller wants 'r_object_id' to be added.
				if (addRObjectId)
				{
					// The text after the first "select" is kept in its original case; six is the
					// length of "select".
					rawDQL = "select r_object_id, " + rawDQL.substring(lowerCaseQuery.indexOf("select")+6);
				}
			}                
		}
		
		// substitute the parameters in the query
		String parameterPrefix = "$";
		Map paramMap = null;
		
		String xformsId = getXFormsId();
		XForms xforms = (XForms) getForm().getControl(xformsId, XForms.class);

		Document resultDoc = xforms.getResultInstance();
		paramMap = new HashMap();
		getParameterValues(resultDoc.getDocumentElement(), paramMap);
		// Reduces each name's list of values to a single replacement string, using the raw DQL to
		// see how the placeholder is quoted.
		Map namedParameterMap = processParameterMap(rawDQL, paramMap);
		
		String subbedQuery;
		
		String dqlInfo = "Substituted query ";
		try
		{
			// try to replace the parameter in the most advanced fashion using DQLUtility
			subbedQuery = DQLUtility.getInstance().processDQL(rawDQL, namedParameterMap);
			dqlInfo += "[Advanced]: " + subbedQuery;
		}
		catch (Exception e)
		{
			// try to replace the parameter in a rather basic fashion using simpleDQLReplace()
			subbedQuery = simpleDQLReplace(rawDQL, namedParameterMap, parameterPrefix); 
			dqlInfo += "[Basic]: " + subbedQuery; 
		}
		
		Trace.println(dqlInfo);
		
		// if we are escaping then add escape clause to subbedQuery if it is not already present
		if (m_isEscaped && !TaskSpaceUtil.doesStatementContainStringPattern(subbedQuery, DQL_ESCAPE_PATTERN))
		{
			// The clause uses the control's escape character, so with a backslash the query ends
			// in " ESCAPE '\'".
			subbedQuery = subbedQuery.concat(
				String.format(DQL_ESCAPE_CLAUSE, m_escapeChar));
		}
		
		return subbedQuery;
	}

	/**
	 * A single value is stored unchanged. Several values become an IN-list body. For '$ids$' with
	 * values a and b the result is a','b, so the surrounding quotes yield 'a','b'; unquoted, they
	 * join as a,b.
	 */
	private Map<String, String> processParameterMap(String dql, Map<String, List<String>> parameterMap)
	{
		Map <String, String> javaMap = new Hashtable<String, String>();
		
		Object [] keys = parameterMap.keySet().toArray();
		for (Object o : keys)
		{
			String name = (String) o;
			
			List<String> values = parameterMap.get(name);
			
			if (values.size() == 1)
			{
				javaMap.put(name, values.get(0));
			}
			else
			{
				// we have more than one value for parameter name
				// now we check to see if the parameter name has quotes around it.
				// if so, then we need to add quotes to programatically create an IN clause.

				String check1 = "$" + name + "$";
				int index = dql.indexOf(check1);
				boolean hasQuotes = false;
				// Only the first occurrence of the placeholder is checked; quotes count only when
				// they sit directly on both sides of it.
				if ( index!=-1 && "'".equals(""+dql.charAt(index-1)) && "'".equals(""+dql.charAt(index+check1.length())) )
				{
					hasQuotes = true;
				}
				
				String newValue = values.get(0);
				
				for (int i = 1; i < values.size(); i++)
				{
					String toAppend = "";
					
					if (hasQuotes)
					{
						toAppend = "','";
					}
					else
					{
						toAppend = ",";
					}
					
					newValue = newValue + toAppend + values.get(i);
				}
				
				javaMap.put(name, newValue);
			}
		}
		
		return javaMap;
	}

	/**
	 * Builds the query with r_object_id prepended and executes it against the form's session. A
	 * DfException means the type cannot return that column, so false is returned, and outside
	 * search mode the answer is also false. The collection is closed in every case, and a failure
	 * to close is only traced.
	 */
	private boolean canRObjectIdBeAdded()
	{
		String query = makeQuery(true);
		if (query == null)
		{
			return false;
		}
		
		IDfQuery idfQuery = DfcUtils.getClientX().getQuery();
		IDfCollection idfCollection = null;
		try
		{
			idfQuery.setDQL(query);
			idfCollection = idfQuery.execute(((Component)getForm()).getDfSession(), 0);
		}
		catch (DfException dfe)
		{
			return false;
		}
		finally
		{
			// close the DfCollection
			try
			{
				if (idfCollection != null)
				{
					idfCollection.close();
				}
			}
			catch (DfException df)
			{
				Trace.println(df.getMessage());
			}
		}
		return true;
	}

	// Collects the values of all leaf elements below parent, grouped by element name
	private int getParameterValues(Element parent, Map<String, List<String>> parameterMap)
	{
		NodeList children = parent.getChildNodes();
		int numChildren = children.getLength();

		int validElementCount = 0;
		for (int i = 0; i < numChildren; i++)
		{
			Node child = children.item(i);
			if ((child != null) && (child.getNodeType() == Node.ELEMENT_NODE))
			{
				// if the child is a valid node & of type ELEMENT_NODE
				validElementCount++;
				getParameterValues((Element)child, parameterMap);
			}
		}

		// A leaf can still hold text; an element with no children of any kind gives whatever
		// XMLUtility.getText returns for it.
		if (validElementCount == 0)
		{
			// this is a node with no childen nodes
			String value = XMLUtility.getText(parent);
			// Dates are converted before quotes are escaped, and the wildcard check below sees the
			// escaped text.
			value = replaceDateString(value);
			value = DfUtil.escapeQuotedString(value);
			
			String escPercent = m_escapeChar + DQL_PERCENT_WILDCARD;
			String escUnderscore = m_escapeChar + DQL_UNDERSCORE_WILDCARD;
			
			// if the string contains either an escaped underscore
			// or an escaped percent sign, then set the isEscaped flag to true
			if (   -1 < value.indexOf(escPercent)
				|| -1 < value.indexOf(escUnderscore)
				)
			{
				m_isEscaped = true;
			}
			
			String nodeName = parent.getNodeName();
			
			if (!parameterMap.containsKey(nodeName))
			{
				List<String> values = new Vector<String>();
				values.add(value);
				parameterMap.put(nodeName, values);
			}
			else // we need to append the value our List 
            {
            	List<String> values = parameterMap.get(nodeName);
            	values.add(value);
            	parameterMap.put(nodeName, values);
            }
		}

		return (validElementCount);
	}
	
	// view time: 2007-10-15T14:41:00Z
	// DQL: 10/15/2007 14:41:00
	private String replaceDateString(String dateString)
	{
		if (dateString != null)
		{
			// yyyy-MM-dd - pattern for searching node values that are dates
			if ((dateString.length() == 10 || dateString.length() == 20)
				&& "-".equals(dateString.substring(4, 5))
				&& "-".equals(dateString.substring(7, 8)))
			{
				// [2007-06-04] will be converted to MM/dd/yyyy for DQL parameter substitution,
				// [2007-06-04T00:00:00Z] will be converted to MM/dd/yyyy HH:mm:ss
				String userFormat = "MM/dd/yyyy";
				
				if (dateString.length() == 20 && "T".equals(dateString.substring(10, 11))
					&& dateString.endsWith("Z")
					&& ":".equals(dateString.substring(13, 14))
					&& ":".equals(dateString.substring(16, 17)))
				{
					userFormat = "MM/dd/yyyy HH:mm:ss";
				}
				Date dateVal = DateUtility.getDate(dateString);
				if (dateVal != null)
					dateString = new SimpleDateFormat(userFormat).format(dateVal);
			}
		}
		return dateString;
	}
	
	/**
	 * Replaces every occurrence of $key$ for each key. Given n=abc and s=10, "name = $n$ and size
	 * > $s$" becomes "name = 'abc' and size > 10", while "'$n$'" stays 'abc' because one quote
	 * precedes it. The result is null when no key matched and a prefix character is left in the
	 * query.
	 */
	private String simpleDQLReplace(String strQuery, Map<String, String> namedParameterMap, String parameterPrefix)
	{
		boolean matchedAll = false;

		String paramName;
		String paramValue;
		
		for (String key : namedParameterMap.keySet())
		{
			paramName = parameterPrefix + key + parameterPrefix;
			paramValue = namedParameterMap.get(key);
	
			if (strQuery.contains(paramName) && paramValue != null)
			{
				matchedAll = true;
				int index = strQuery.indexOf(paramName);
				while (index != -1)
				{
					// outside a quoted literal (an even number of quotes before it) only a number or a
					// boolean goes in as it is; any other value goes in as a literal (getParameterValues doubled its quotes)
					String value = paramValue;
					// The number of single quotes before the placeholder is the index minus the
					// length of the prefix with quotes removed.
					if ((index - strQuery.substring(0, index).replace("'", "").length()) % 2 == 0
						&& !paramValue.trim().matches(DQL_PLAIN_VALUE_PATTERN))
					{
						value = "'" + paramValue + "'";
					}
					strQuery = strQuery.substring(0, index) + value + strQuery.substring(index + paramName.length());
					// Searching resumes after the inserted value, so a value that itself contains
					// the placeholder is not replaced again.
					index = strQuery.indexOf(paramName, index + value.length());
				}
			}
		}
		
		if (!matchedAll)
		{
			if (!strQuery.contains(parameterPrefix))
			{
				matchedAll = true;
			}
		}
	
		if (!matchedAll)
		{
			strQuery = null;
		}
	
		return strQuery;
		}
	
	/**
	 * Looks only at direct children of the result root and stops at the first element with the
	 * given name. It returns the node value of that element's first child, or null when the
	 * element is empty or missing.
	 */
	protected String getHiddenDefaultValue(XForms xformsControl, String hiddenName)
	{
		String value = null;
			
		// get the XForms Result instance
		Document result = xformsControl.getResultInstance();
		Element rootNode = result.getDocumentElement();

	       
		NodeList children = rootNode.getChildNodes();
	   
		for (int i = 0; i < children.getLength(); ++i)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) child;
				if (element.getNodeName().equals(hiddenName))
				{
					value = element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : null;
					break;
				}
			}
		}

		return value;
	}

	private Control getControl(String suffix, Class controlClass)
    {
		String name = getControl().getName()+"_"+suffix;
		return getForm().getControl(name, controlClass);        
    }

	/**
	 * The superclass finishes its rendering first; the grid and its wrapper follow only when the
	 * control is visible.
	 */
	protected void renderEnd(JspWriter out) throws IOException,JspTagException
    {          
    	super.renderEnd(out);
		if (getControl().isVisible())
		{
			renderDatagrid(out);
		}
	}
    
    /**
     * Emits nothing unless test recording is on; event and params are inserted between the double
     * quotes as given, without escaping.
     */
    protected void renderClientEventTestRecordingCall(StringBuffer sb, String event, String params)
    {
        if(TestStepRecorder.isRecording())
        {
            Control control = getControl();
            sb.append("recordClientEvent(\"").append(control.getTestId()).append("\", \"").append(event).append("\", \"").append(params).append("\");");
        }
    }
}
