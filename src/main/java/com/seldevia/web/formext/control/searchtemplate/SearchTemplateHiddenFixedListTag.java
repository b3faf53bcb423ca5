package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.searchtemplates.ISearchTemplate;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.util.SearchUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This class is to display constraints which are marked as fixed or hidden.
 * 
 */
public class SearchTemplateHiddenFixedListTag extends ControlTag
{
	/**
	 * The object-id of the search template.
	 */
	private String  m_templateId     = null;

	/**
	 * Display source locations of the search template.
	 */
	private Boolean m_bshowSources;

	/**
	 * Display constraints which are hidden and fixed.
	 */
	private Boolean m_bshowFixed;

	/**
	 * The css-class for the labels of this tag.
	 */
	private String  m_cssclassLabel  = DEFAULT_CSSCLASS_LABEL;

	/**
	 * The css-class for texts of this search template.
	 */
	private String  m_cssclassText   = DEFAULT_CSSCLASS_TEXT;

	/**
	 * Resource Bundle (NLS property file content)
	 */
	private NlsResourceBundle m_nlsResourceBundle = null;

	/**
	 * The NLS bundle where to pick all localized strings
	 */
	private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.searchtemplate.SearchTemplateControlNlsProp";

	/**
	 * The HTML text used to open a table tag.
	 */
	private static final String START_TABLE = "<table border='0' cellpadding='0' cellspacing='0'>";

	/**
	 * The HTML text used to close a table tag.
	 */
	private static final String END_TABLE = "</table>";

	/**
	 * Separator used between the values of a displayed list.
	 */
	private static final String VALUE_SEPARATOR = ", ";

	/**
	 * The default css-class for the labels of this tag. 
	 */
	public static final String DEFAULT_CSSCLASS_LABEL = "fieldlabel rightAlignment";

	/**
	 * The default css-class for texts of this search template.
	 */
	public static final String DEFAULT_CSSCLASS_TEXT  = "defaultDocbaseAttributeStyle leftAlignment";
	
	/**
	 * Sets the object-id.
	 * 
	 * @param id the object-id string
	 */
	public void setObjectId(String id)
	{
		m_templateId = id;
	}
	
	/**
	 * Sets whether or not to display the source locations.
	 * 
	 * @param showsources true to displays source locations
	 */
	public void setShowsources(String showsources)
	{
		// Boolean.valueOf yields true only for "true" in any case; null or any other text gives
		// false, never null.
		m_bshowSources = Boolean.valueOf(showsources);		
	}

	/**
	 * Sets whether or not to displays hidden and fixed constraints.
	 * 
	 * @param showfixed true to displays hidden and fixed constraints
	 */
	public void setShowfixedconstraints(String showfixed)
	{
		m_bshowFixed = Boolean.valueOf(showfixed);		
	}

	/**
	 * Sets the css class of labels. Returns DEFAULT_CSSCLASS_LABEL when not set explicitly by this method.
	 * 
	 * @param cssclasslabel the css class
	 */
	public void setCssclasslabel(String cssclasslabel)
	{
		m_cssclassLabel = cssclasslabel;		
	}

	/**
	 * Sets the css class of texts. Returns DEFAULT_CSSCLASS_TEXT when not set explicitly by this method.
	 * 
	 * @param cssclasstext the css class
	 */
	public void setCssclasstext(String cssclasstext)
	{
		m_cssclassText = cssclasstext;
		// Also apply this class as the css class of the tag itself.
		super.setCssclass(cssclasstext);
	}

	/**
	 * @return the String representation of the object-id being the object-id of this search template.
	 */
	public String getObjectId()
	{
		return m_templateId;
	}

	/**
	 * @return true to display all source locations of the search template.
	 */
	public boolean getShowsources()
	{
		// Auto-unboxing throws NullPointerException when the attribute was never set or release()
		// has run.
		return m_bshowSources;
	}

	/**
	 * @return true to display hidden and fixed constraints.
	 */
	public boolean getShowfixedconstraints()
	{
		// Same unboxing rule: a null field here throws NullPointerException instead of returning
		// false.
		return m_bshowFixed;
	}

	/**
	 * @return the css class for labels.
	 */
	public String getCssclasslabel()
	{
		return m_cssclassLabel;
	}

	/**
	 * @return the css class for texts.
	 */
	public String getCssclasstext()
	{
		return m_cssclassText;
	}

	/**
	 * Called to release the state of the component.
	 */
	@Override
    public void release()
	{ 
		// Every field goes back to its constructor default, so a pooled tag instance carries no
		// state into its next use.
		super.release();
		m_templateId = null;
		m_nlsResourceBundle = null;
		m_cssclassLabel = DEFAULT_CSSCLASS_LABEL;
		m_cssclassText = DEFAULT_CSSCLASS_TEXT;
		m_bshowSources = null;
		m_bshowFixed = null;
	}

	/**
	 * @return the associated control class.
	 */
	@Override
    protected Class getControlClass()
	{
		return SearchTemplateHiddenFixedList.class;
	}

	/**
	 * Applies member properties of this tag to the control.
	 */
	@Override
    protected void setControlProperties(Control control) 
	{
		super.setControlProperties(control);
		SearchTemplateHiddenFixedList ctl = (SearchTemplateHiddenFixedList)control;
        // Only explicitly set values are pushed, so a control configured in code keeps its own
        // settings for unset attributes.
        if (m_templateId != null)
            ctl.setObjectId(m_templateId);
		if(m_cssclassLabel != null)
		{
			ctl.setCssclasslabel(m_cssclassLabel);
		}
		if(m_cssclassText != null)
		{
			ctl.setCssclasstext(m_cssclassText);
		}
		if(m_bshowFixed != null)
		{
			ctl.setShowfixedconstraints(m_bshowFixed.booleanValue());
		}
		if(m_bshowSources != null)
		{
			ctl.setShowsources(m_bshowSources.booleanValue());
		}
	}

	/**
	 * Renders the HTML table with the search template information.
	 * 
	 * @param out the print writer used to write the HTML content.
	 * @throws IOException
	 */
	@Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
		out.println(START_TABLE);

		// The control's css classes win over the tag's, because they may have been changed by code
		// after the tag pushed its values.
		SearchTemplateHiddenFixedList ctl = ((SearchTemplateHiddenFixedList)getControl());
		
        ISearchTemplate template = ctl.getTemplate();
        // get css classe names possibly set in the SearchTemplateHiddenFixedList object by
		// the tag or by the user code. If not set explicitly, then the 
		// tag values, which can be defined by JSP templates, will be used. Otherwise we
		// fall back onto the default values.  
		if(ctl.getCssclasslabel() != null)
		{
			m_cssclassLabel = ctl.getCssclasslabel();
		}
		if(ctl.getCssclasstext() != null)
		{
			m_cssclassText = ctl.getCssclasstext();
		}
		// Without a template only the empty table is written.
		if(template != null)
		{
			if(ctl.isShowsources())
			{
		        displayLocations(out, template);
			}
	        displayType(out, template);
	        displayAdditionnalData(out, template);
	        displayHiddenFixedConstraints(out, template, ctl.isShowfixedconstraints());
		}
		out.println(END_TABLE);
    }

	/**
	 * Renders the HTML of the list of source locations.
	 * 
	 * @param out the place where to write HTML
	 * @param template the search template object used to retrieve information
	 * @throws IOException
	 */
    private void displayLocations(JspWriter out, ISearchTemplate template)
        throws IOException
    {
		try
		{
			// Sources are joined with ", ", e.g. three sources give "A, B, C"; an empty list still
			// renders the row with an empty value.
			StringBuilder buf = new StringBuilder(50);
			int nb = 0;
			List sources = template.getSources();
			IDfSearchSource source = null;
			for (Iterator iter = sources.iterator(); iter.hasNext(); nb++)
			{
				if(nb > 0)
				{
					buf.append(VALUE_SEPARATOR);
				}
			    source = (IDfSearchSource)iter.next();
				buf.append(SearchUtil.getDisplaySourceName(source.getName()));
			}
			createLabelsControls(out, getString("MSG_LOCATIONS"), buf.toString());
		}
		catch (DfException e)
		{
			// A failure skips the whole locations row; the rest of the table still renders.
			Trace.error("Impossible to retrieve the list of sources for SearchTemplateHiddenFixedList. Caught: ", e);
		}
    }

	/**
	 * Renders the HTML of the search template type.
	 * 
	 * @param out the place where to write HTML
	 * @param template the search template object used to retrieve information
	 * @throws IOException
	 */
	private void displayType(JspWriter out, ISearchTemplate template)
        throws IOException
    {
		try
		{
	        String sTypeName = null;
			// Assumes the original definition is a smart list; a different type throws
			// ClassCastException, which is not caught here.
			IDfSmartListDefinition entry = (IDfSmartListDefinition)template.getOriginalDefinition();
			if(entry.getQueryDefinition().isQueryBuilder())
			{
				IDfQueryBuilder qbuilder = (IDfQueryBuilder)entry.getQueryDefinition();
				IDfSearchTypeAssistant typeAssistant = qbuilder.getMetadataMgr().getTypeAssistant(qbuilder.getObjectType());
				sTypeName = typeAssistant.getTypeLabel() + " (" + typeAssistant.getTypeName() + ")";
			}
			// For a non-query-builder definition the row is still written, with a null value.
			createLabelsControls(out, getString("MSG_OBJECT_TYPE"), sTypeName);
		}
		catch (DfException e)
		{
			Trace.error("Impossible to retrieve the search template type for SearchTemplateHiddenFixedList. Caught: ", e);
		}
    }

	/**
	 * Renders the HTML of additional data.
	 * 
	 * @param out the place where to write HTML
	 * @param template the search template object used to retrieve information
	 * @throws IOException
	 */
	private void displayAdditionnalData(JspWriter out, ISearchTemplate template) throws IOException
    {
		final String SEPARATOR = ", ";
		try
		{
			StringBuilder sbLabel = new StringBuilder(50);
			IDfSmartListDefinition entry = (IDfSmartListDefinition)template.getOriginalDefinition();
			if(entry.getQueryDefinition().isQueryBuilder())
			{
				IDfQueryBuilder qbuilder = (IDfQueryBuilder)entry.getQueryDefinition();
				if(qbuilder.isIncludeHiddenObjects())
				{
					// include hidden objects
					sbLabel.append(getString("MSG_FIND_HIDDEN"));
				}
				if(qbuilder.isIncludeAllVersions())
				{
	                // The separator goes in only after an earlier entry, e.g. versions plus
	                // database gives "X, Y" with no leading comma.
	                if(sbLabel.length() > 0)
	                {
		                sbLabel.append(SEPARATOR);
	                }
					// include all versions
					sbLabel.append(getString("MSG_FIND_VERSIONS"));
				}
				if(qbuilder.isDatabaseSearchRequested())
				{
	                if(sbLabel.length() > 0)
	                {
		                sbLabel.append(SEPARATOR);
	                }
					// database search is requested
					sbLabel.append(getString("MSG_DATABASE_SEARCH"));
				}
			}
			
			// The whole row is omitted when none of the three options is set.
			if(sbLabel.length() > 0)
			{
				createLabelsControls(out, getString("MSG_ADDITIONAL"), sbLabel.toString());
			}
		}
		catch (DfException e)
		{
			Trace.error("Impossible to retrieve additional data on the search template for SearchTemplateHiddenFixedList. Caught: ", e);
		}
    }

	/**
	 * Renders the HTML of the hidden fixed constraints.
	 * 
	 * @param out the place where to write HTML
	 * @param template the search template object used to retrieve information
	 * @throws IOException
	 */
	private void displayHiddenFixedConstraints(JspWriter out, ISearchTemplate template, boolean bshowFixed) 
	    throws IOException
	{
		try
		{
			// The flag chooses whether fixed constraints join the unmodifiable ones.
			List list = bshowFixed?template.getUnmodifiableAndFixedExpressions():template.getUnmodifiableExpressions();
		    boolean bexpressions = list.isEmpty();
			if(!bexpressions)
			{
				if(list.size() == 1)
				{
					// A single relative date expression without offset constrains nothing,
					// so the list is treated as empty.
					IDfExpression expr = (IDfExpression)list.get(0);
					if(expr instanceof IDfRelativeDateExpression)
					{
						// A lone relative date with offset 0 renders nothing in the visitor, so
						// the row is suppressed to avoid an empty label.
						bexpressions = ((IDfRelativeDateExpression)expr).getRelativeTime() == 0;
					}
				}
			}
		    if(!bexpressions)
		    {
				out.print("<tr valign='top'><td nowrap class='" + m_cssclassLabel + "'>"); // Starts row and first cell
				LabelTag ctlLabel = new LabelTag();
				ctlLabel.setPageContext(pageContext);
				ctlLabel.setParent(this);
				ctlLabel.setLabel(getString("MSG_EXPRESSION"));
				try
				{
					// initialized this node
					ctlLabel.doStartTag();
					ctlLabel.doEndTag();
				}
		        catch (JspTagException e)
				{
					Trace.error("Error when creating Label control in SearchTemplateHiddenFixedList. Caught: ", e);
		        }            
				// println here versus print elsewhere only adds whitespace inside the cell.
				out.println("</td><td>:</td><td>&nbsp;</td><td class='" + m_cssclassText + "'>");
		    	// now process for each iteration the branch corresponding to the hidden fixed constraints list of the current row
				out.print(START_TABLE);
				for(Iterator iterator = list.iterator(); iterator.hasNext();)
				{
					IDfExpression expression = (IDfExpression)iterator.next();
					StringBuilder buf = new StringBuilder(100);
		    		// A fresh visitor per expression restarts the index at 0, so each top-level
		    		// set is not wrapped in parentheses.
		    		expression.acceptVisitor(new ExpressionDisplayManager(template, buf));
		    		// Expressions that render empty, such as a zero relative date, produce no row.
		    		if(buf.length() > 0)
		    		{
		    		    out.print("<tr><td>" + buf.toString() + "</td></tr>");
		    		}
				}
				out.print(END_TABLE);
		        out.println("</td></tr>");
		    }
	    }
	    catch (DfException e)
	    {
	        Trace.error("Impossible to create sub-control for SearchTemplateHiddenFixedList. Caught: ", e);
	    }
	}

	/**
	 * Helper method to display a pair of label and value.
	 * 
	 * @param out the place where to write HTML
	 * @param label the label
	 * @param value the value
	 * @throws IOException
	 */
	private void createLabelsControls(JspWriter out, String label, String value) throws IOException
	{
		out.print("<tr valign='top'><td nowrap class='" + m_cssclassLabel + "'>"); // Starts row and first cell
		LabelTag ctlLabel = new LabelTag();
		ctlLabel.setPageContext(pageContext);
		ctlLabel.setParent(this);
		ctlLabel.setLabel(label);
		try
		{
			ctlLabel.doStartTag();
			ctlLabel.doEndTag();
		}
        catch (JspTagException e)
		{
			Trace.error("Error when creating Label control in SearchTemplateHiddenFixedList. Caught: ", e);
        }
		out.print("</td><td>:</td><td>&nbsp;</td><td class='" + m_cssclassText + "'>");
		LabelTag ctlSource = new LabelTag();
		ctlSource.setPageContext(pageContext);
		ctlSource.setParent(this);
		ctlSource.setLabel(value);
		try
		{
			ctlSource.doStartTag();
			ctlSource.doEndTag();
		}
        catch (JspTagException e)
		{
			Trace.error("Error when creating Label control in SearchTemplateHiddenFixedList. Caught: ", e);
        }
		out.println("</td></tr>");
	}

	/**
	 * @return and only create the NLS bundle if it is needed.
	 */
	private NlsResourceBundle getNLSResourceBundle()
	{
		// Created lazily once per tag and cleared by release().
		if(m_nlsResourceBundle == null)
		{
			m_nlsResourceBundle = new NlsResourceBundle(NLS_BUNDLE);
		}
		return m_nlsResourceBundle;
	}

	/**
	 * @return a string corresponding to a key using the convenient resource bundle.
	 */
	private String getString(String key)
    {
        return getNLSResourceBundle().getString(key, LocaleService.getLocale());
    }

	/**
	 * @return the HTML-escaped text representation of a constraint value.
	 */
	private static String escapeHtml(Object value)
	{
		// String.valueOf turns null into the text "null" rather than failing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			// Quotes are escaped too, so values stay intact inside attribute quotes as well as
			// element text.
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Displays the search template expressions in a list.
	 */
	private class ExpressionDisplayManager extends DfExpressionVisitor
	{
		/**
		 * Expression index in the list (zero-based).
		 */
	    private int m_index = 0;

	    /**
	     * The IDfSearchTemplate object.
	     */
	    private ISearchTemplate m_template_obj = null;
	    
	    /**
	     * Buffer were position is added.
	     */
	    private StringBuilder m_listItems = null;
	    
	    /**
	     * Standard Constructor.
	     * 
	     * @param template the IDfSearchTemplate object.
	     * @param listItems The buffer receiving the value
	     */
	    public ExpressionDisplayManager(ISearchTemplate template, StringBuilder listItems)
	    {
	        m_template_obj = template;
	        m_listItems = listItems;
	        m_index = 0;
	    }

	    /**
	     * Adds the list of expressions to the list of positions to display.
	     * 
	     * @see com.seldevia.fc.client.search.DfExpressionVisitor#visit(com.seldevia.fc.client.search.IDfExpressionSet)
	     */
	    public void visit(IDfExpressionSet exprs) throws DfException
	    {
	        String sOperatorText = null;
	        // 0 is the logical AND operator
	        if(exprs.getLogicalOperator() == 0)
	            sOperatorText = getString("MSG_AND") + "  ";
	        else
	            sOperatorText = " " + getString("MSG_OR") + "  ";
	
	        boolean bEncloseInParentheses = false;
	        // Nested sets with more than one member are parenthesized; the outermost set, with
	        // index still 0, is not.
	        if(m_index != 0 && exprs.getExpressionCount() > 1)
	        {
	        	m_listItems.append("( ");
		        bEncloseInParentheses = true;
	        }
	
	        for(IDfEnumeration enumer = exprs.getExpressions(); enumer.hasMoreElements();)
	        {
	            // Increment before visiting so any nested set sees a non-zero index.
	            m_index++;
	            IDfExpression expr = (IDfExpression)enumer.nextElement();
	            visitDefault(expr);
	            // The operator goes only between members, e.g. three members give "a AND b AND c".
	            if(enumer.hasMoreElements())
	                m_listItems.append(sOperatorText);
	        }
	
	        if(bEncloseInParentheses)
	        	m_listItems.append(" )");
	
	    }
	
	    /**
	     * See overridden method.
	     */
	    public void visit(IDfValueListAttrExpression attr_expression) throws DfException
	    {
	        super.visit(attr_expression);
	
	        IDfSearchTypeAssistant typeAssistant = getSearchTypeAssistant();
	        // The attribute label comes from the template's own object type, not the expression's.
	        StringBuilder sbPerRow = new StringBuilder(typeAssistant.getAttributeLabel(attr_expression.getAttrName()));
	        sbPerRow.append(" ");
	        sbPerRow.append(getString("MSG_IN"));
	        sbPerRow.append(" ");
	        int index = 0;
	        for (IDfEnumeration en = attr_expression.getValues(); en.hasMoreElements(); index++)
	        {
	            if (index > 0) 
	                sbPerRow.append(SearchTemplateHiddenFixedListTag.VALUE_SEPARATOR);
	            sbPerRow.append(escapeHtml(en.nextElement()));
	        }
	        
	        sbPerRow.append(" ");
	        m_listItems.append(sbPerRow.toString());
	    }
	
	    /**
	     * See overridden method.
	     */
	    public void visit(IDfFullTextExpression fulltext_expression) throws DfException
	    {
	        super.visit(fulltext_expression);
	
	        StringBuilder sbPerRow = new StringBuilder(getString("MSG_FULLTEXT"));
	        sbPerRow.append(" ");
	        sbPerRow.append(getString("MSG_CONTAINS"));
	        sbPerRow.append(" ");
	        sbPerRow.append(escapeHtml(fulltext_expression.getValue()));
	        sbPerRow.append(" ");
	        m_listItems.append(sbPerRow.toString());
	    }
	
	    /**
	     * See overridden method.
	     */
	    public void visit(IDfSimpleAttrExpression simple_attr_expression) throws DfException
	    {
	        super.visit(simple_attr_expression);
	
	        IDfSearchTypeAssistant typeAssistant = getSearchTypeAssistant();
	        StringBuilder sbPerRow = new StringBuilder(typeAssistant.getAttributeLabel(simple_attr_expression.getAttrName()));
	        sbPerRow.append(" ");
	        if(simple_attr_expression.getExpressionType() == 4)
	        {
	            // date range
	            String sOp = typeAssistant.getSearchOpLabel(simple_attr_expression.getAttrName(), String.valueOf(simple_attr_expression.getSearchOperationCode()));
	            // Only the exact labels ">=" and "<=" are replaced with from/to wording; other
	            // labels are shown unchanged.
	            if(">=".equals(sOp))
	                sbPerRow.append(getString("MSG_FROM_DATE"));
	            else
	            if("<=".equals(sOp))
	                sbPerRow.append(getString("MSG_TO_DATE"));
	            else
	                sbPerRow.append(sOp);
	        } else
	        {
	            sbPerRow.append(typeAssistant.getSearchOpLabel(simple_attr_expression.getAttrName(), String.valueOf(simple_attr_expression.getSearchOperationCode())));
	        }
	
	        // Null-valued operators, such as emptiness tests, show no value part.
	        if(simple_attr_expression.getValue() != null)
	        {
	            sbPerRow.append(" ");
	            sbPerRow.append(escapeHtml(simple_attr_expression.getValue()));
	        }
	        sbPerRow.append(" ");
	        m_listItems.append(sbPerRow.toString());
	    }
	
	    /**
	     * See overridden method.
	     */
	    public void visit(IDfRelativeDateExpression date_expression) throws DfException
	    {
	        super.visit(date_expression);
	
	        // an expression with no relative time is equivalent to the search with no constraint,
	        // so no elements are added for it.
	        if(date_expression.getRelativeTime() != 0)
	        {
	            IDfSearchTypeAssistant typeAssistant = getSearchTypeAssistant();
	            StringBuilder sbPerRow = new StringBuilder(50);
	            sbPerRow.append(typeAssistant.getAttributeLabel(date_expression.getAttrName()));
	            sbPerRow.append(" ");
	            // Builds keys such as "MSG_PREVIOUS_WEEK" for offset -1 in unit 4.
	            sbPerRow.append(getString("MSG_" + getDateNLSKey(date_expression.getRelativeTime(), date_expression.getTimeUnit())));
	            sbPerRow.append(" ");
	            m_listItems.append(sbPerRow.toString());
	        }
	    }
	
	    /**
	     * Visit value range attribute expression.
	     */
	    public void visit(IDfValueRangeAttrExpression range_expression)
	        throws DfException
	    {
	        super.visit(range_expression);
	
	        IDfSearchTypeAssistant typeAssistant = getSearchTypeAssistant();
	        StringBuilder sbPerRow = new StringBuilder(typeAssistant.getAttributeLabel(range_expression.getAttrName()));
	        sbPerRow.append(" ");
	        sbPerRow.append(typeAssistant.getSearchOpLabel(range_expression.getAttrName(), String.valueOf(range_expression.getSearchOperationCode())));
	        sbPerRow.append(" ");
	        sbPerRow.append(escapeHtml(range_expression.getFromValue()));
	        sbPerRow.append(" ");
	        sbPerRow.append(getString("MSG_AND"));
	        sbPerRow.append(" ");
	        sbPerRow.append(escapeHtml(range_expression.getToValue()));
	        sbPerRow.append(" ");
	        m_listItems.append(sbPerRow.toString());
	    }
	
	    /**
	     * Returns the IDfSearchTypeAssistant of the template's object type.
	     */
	    private IDfSearchTypeAssistant getSearchTypeAssistant()
	        throws DfException
	    {
	        // Assumes a query-builder definition; otherwise the cast throws ClassCastException.
	        IDfSmartListDefinition entry = (IDfSmartListDefinition)m_template_obj.getOriginalDefinition();
	        IDfQueryBuilder qbuilder = (IDfQueryBuilder)entry.getQueryDefinition();
	        return qbuilder.getMetadataMgr().getTypeAssistant(qbuilder.getObjectType());
	    }
	
	    /**
	     * Converts the relative time and unit to a NLS key.
	     * 
	     * @param relativeTime the relative time, it's sign defines the reference side of positions.
	     * @param unitTime the unit time: 1 year, 2 month, 4 week, 5 day.
	     * @return the NLS key
	     */
	    private String getDateNLSKey(int relativeTime, int unitTime)
	    {
	    	String unit = null;
	    	switch(unitTime)
	    	{
	    	case 5: unit = "DAY"; break;
	    	case 4: unit = "WEEK"; break;
	    	case 2: unit = "MONTH"; break;
	    	case 1: unit = "YEAR"; break;
	    	
    		// Unit codes outside 1, 2, 4 and 5 abort rendering with a runtime exception.
    		default: throw new WrapperRuntimeException("Unexpected unit time : '" + unitTime + "'.");
	    	}
	    	String xdir = null;
	    	// Zero counts as NEXT, though zero offsets are filtered out before this is called.
	    	if(relativeTime >= 0)
	    	{
	    		xdir = "NEXT";
	    	}
	    	else
	    	{
	    		xdir = "PREVIOUS";
	    	}
	    	return xdir + "_" + unit;
	    }	    	
	
	}
}
