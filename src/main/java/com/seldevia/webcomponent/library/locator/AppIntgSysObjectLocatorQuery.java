package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.common.IRMService;
import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Query for the object locator that builds one of two DQL statements: the normal view (containers,
 * virtual-document containers and plain documents joined by union) or, when the VDM flag is set, a
 * listing of given child ids.
 */
public class AppIntgSysObjectLocatorQuery extends SysObjectLocatorQuery
{
     
    private boolean m_blnIsVdm = false;
    private String m_strChildIds = null;
    private String m_strVdmChildIds = null;
    
    /**
     * Holds the IRM exclusion clauses this class put into m_vectWhereClauses, so that
     * processContentType can take them out before adding them again on every rebuild.
     */
    private List<Clause> m_listclauseIRMContentType =new ArrayList<Clause>();

	protected String getContainerViewStatement() {
		if(isVdm())
		{
			return getVdmViewStatement();
		}
		else
		{
			return getViewStatement();
		}
	}
	
	protected String getViewStatement()
	{
		
		// When the version label is requested but not selected, an empty literal is selected under
		// that name instead, and the flag is cleared so it is not used as an order-by column
		// below.
		if(isSelectVersionLabel() && !m_hashSelectValues.containsKey("r_version_label"))
         {
             setSelectVersionLabel(false);
             addSelectValue("''", "r_version_label");
         }
         processIsHiddenExpression();
         processFolderExpression();
         processNameStartsWith("o.object_name");
         Object collection = null;
         StringBuffer stringbuffer = new StringBuffer(512);
         // The container statement is built first, and its returned condition is reused in the two
         // branches below.
         String s = getContainerStatement(stringbuffer);
         // Runs after the container statement is already written into its buffer, so the
         // content-type and IRM clauses reach only the branches built below.
         processContentType();
         StringBuffer stringbuffer1 = new StringBuffer(512);
         getVdmContainerStatement(stringbuffer1, s);
         StringBuffer stringbuffer2 = new StringBuffer(512);
         getNonContainerStatement(stringbuffer2, s);
         StringBuffer stringbuffer3 = null;
         if(stringbuffer.length() > 0)
         {
             if(stringbuffer1.length() > 0)
             {
                 stringbuffer.append("union ");
                 stringbuffer.append(stringbuffer1.toString());
             }
             
             if(stringbuffer2.length() > 0)
             {
                 stringbuffer.append("union ");
                 // Exclude virtual documents from the non-container results.
                 stringbuffer2.append("AND r_is_virtual_doc = 0 ");
             }
             stringbuffer.append(stringbuffer2.toString());
             
             stringbuffer3 = stringbuffer;
         } else
         if(stringbuffer1.length() > 0)
         {
             if(stringbuffer2.length() > 0)
             {
                 stringbuffer1.append("union ");
                 // Exclude virtual documents from the non-container results.
                 stringbuffer2.append("AND r_is_virtual_doc = 0 ");
             }
             stringbuffer1.append(stringbuffer2.toString());
             stringbuffer3 = stringbuffer1;
         } else
         {
             // Exclude virtual documents from the non-container results.
             stringbuffer2.append("AND r_is_virtual_doc = 0 ");
             stringbuffer3 = stringbuffer2;
         }
         // idunion sorts first so branches stay grouped (50 for virtual-document containers here,
         // 0 and 100 in the child listing), then name and id.
         removeAllOrderByAttributes();
         addOrderByAttribute("idunion", "ASC");
         addOrderByAttribute("objname", "ASC");
         addOrderByAttribute("r_object_id", "ASC");
         if(isSelectVersionLabel())
             addOrderByAttribute("r_version_label", "ASC");
         stringbuffer3.append(prepareOrderBySnippet());
         return stringbuffer3.toString();
		
	}
	
	/**
	 * One-shot statement: the VDM flag and both id lists are cleared before returning, so callers
	 * must set them again before each VDM build.
	 */
	private String getVdmViewStatement()
    {
		if(isSelectVersionLabel() && !m_hashSelectValues.containsKey("r_version_label"))
        {
            setSelectVersionLabel(false);
            addSelectValue("''", "r_version_label");
        }
        processIsHiddenExpression();
        processFolderExpression();
        processNameStartsWith("o.object_name");
        Object obj = null;
        processContentType();
        StringBuffer stringbuffer = new StringBuffer(512);
        // A branch is built only for a non-empty id list, since an empty list would give "IN ()".
        if(m_strVdmChildIds != null && m_strVdmChildIds.length() > 0)
        	getVdmObjectStatement(stringbuffer, true);
        StringBuffer stringbuffer1 = new StringBuffer(512);
        if(m_strChildIds != null && m_strChildIds.length() > 0)
        	getVdmObjectStatement(stringbuffer1, false);
        StringBuffer stringBuffer;
        if(stringbuffer.length() > 0)
        {
            if(stringbuffer1.length() > 0)
            {
                stringbuffer.append("union ");
                stringbuffer.append(stringbuffer1.toString());
            }
            stringBuffer = stringbuffer;
        } else
        {
            stringBuffer = stringbuffer1;
        }
        removeAllOrderByAttributes();
        addOrderByAttribute("idunion", "ASC");
        addOrderByAttribute("objname", "ASC");
        addOrderByAttribute("r_object_id", "ASC");
        if(isSelectVersionLabel())
            addOrderByAttribute("r_version_label", "ASC");
        // When neither id list produced a branch, a fixed query over dm_sysobject is returned so
        // the caller still gets a statement.
        if(stringBuffer == null || stringBuffer.length() <= 0)
        {
            stringBuffer.append("SELECT");
            stringBuffer.append(" ");
            stringBuffer.append(getSelectForPermitSnippet());
            stringBuffer.append(" ");
            stringBuffer.append(getSelectType());
            stringBuffer.append(" ");
            stringBuffer.append(prepareSelectValuesSnippet());
            stringBuffer.append(" FROM dm_sysobject o WHERE a_is_hidden = false AND FOLDER('') AND ( not type(dm_folder) )");
            stringBuffer.append(prepareOrderBySnippet());
        } else
        {
            stringBuffer.append(prepareOrderBySnippet());
        }
        setIsVdm(false);
        m_strChildIds = null;
        m_strVdmChildIds = null;
        return stringBuffer.toString();
    }

/**
 * Writes nothing if the view type is invalid, excluded or a container type. Otherwise selects
 * virtual documents only, with idunion 50.
 */
private void getVdmContainerStatement(StringBuffer stringbuffer, String s)
    {
        String s1 = getViewDocbaseType();
        String s2 = getSelectableDocbaseType();
        if(!TypeUtil.isValidType(s1))
            return;
        if(isTypeExcluded(s1))
            return;
        if(isContainerType(s1))
            return;
        String s3 = "";
        // Select values are shared query state, so each branch must set them before
        // prepareSelectValuesSnippet is called.
        addSelectValue("'0'", "isfolder");
        addSelectValue("50", "idunion");
        addSelectValue("'y'", "navigatable");
        addSelectValue("''", "notnavigatable");
        // Rows are selectable only when the view type equals the selectable type or is a subtype
        // of it. A null selectable type makes none selectable.
        if(s2 != null && (s1.equals(s2) || TypeUtil.isSubtypeOf(s1, s2)))
            addSelectValue("'y'", "selectable");
        else
            addSelectValue("''", "selectable");
        s3 = getBaseView(s1);
        // Example: base view "x" and condition "y" give "(x and y )". With an empty base view,
        // only "(y)" is used.
        if(s3 == null || s3.length() == 0)
        {
            s3 = s;
        } else
        {
            if(s.length() > 0)
                s3 = s3 + " and " + s + " ";
        }
        if(s3.length() > 0)
            setBaseViewExpression(new ParsedExpression("(" + s3 + ')'));
        else
            setBaseViewExpression(null);
        stringbuffer.append("SELECT");
        stringbuffer.append(" ");
        stringbuffer.append(getSelectForPermitSnippet());
        stringbuffer.append(" ");
        stringbuffer.append(getSelectType());
        stringbuffer.append(" ");
        stringbuffer.append(prepareSelectValuesSnippet());
        if(areAllVersionsVisible())
            setFromClause(s1 + "(all) o");
        else
            setFromClause(s1 + " o");
        stringbuffer.append(" ");
        stringbuffer.append("FROM");
        stringbuffer.append(" ");
        stringbuffer.append(getFromClause());
        stringbuffer.append(" ");
        // The AND below only makes valid DQL if this snippet opens a WHERE clause.
        stringbuffer.append(prepareWhereClauseSnippet());
        stringbuffer.append(" ");
        stringbuffer.append("AND r_is_virtual_doc = 1");
        stringbuffer.append(" ");
    }

  
    /**
     * flag true lists the virtual-document children (idunion 0, navigatable), false lists the
     * plain children (idunion 100). The ids are pasted verbatim into an IN list, so they must
     * already be a formatted id list. Where clauses are not used, so hidden, folder and
     * content-type filters do not apply.
     */
    private void getVdmObjectStatement(StringBuffer stringbuffer, boolean flag)
    {
        String s = getViewDocbaseType();
        String s1 = getSelectableDocbaseType();
        if(!TypeUtil.isValidType(s))
            return;
        if(isTypeExcluded(s))
            return;
        if(isContainerType(s))
            return;
        String s3 = "";
        addSelectValue("'0'", "isfolder");
        String snippet = "";
        if(flag)
        {
            addSelectValue("0", "idunion");
            addSelectValue("'y'", "navigatable");
            addSelectValue("''", "notnavigatable");
            snippet = "r_object_id IN (" + m_strVdmChildIds  + ") AND r_is_virtual_doc = 1";
        } else
        {
            addSelectValue("100", "idunion");
            addSelectValue("''", "navigatable");
            addSelectValue("'y'", "notnavigatable");
            snippet = "r_object_id IN (" + m_strChildIds + ") AND r_is_virtual_doc = 0";
        }
        if(s1 != null && (s.equals(s1) || TypeUtil.isSubtypeOf(s, s1)))
            addSelectValue("'y'", "selectable");
        else
            addSelectValue("''", "selectable");
        stringbuffer.append("SELECT");
        stringbuffer.append(" ");
        stringbuffer.append(getSelectForPermitSnippet());
        stringbuffer.append(" ");
        stringbuffer.append(getSelectType());
        stringbuffer.append(" ");
        stringbuffer.append(prepareSelectValuesSnippet());
        if(areAllVersionsVisible())
            setFromClause(s + "(all) o");
        else
            setFromClause(s + " o");
        stringbuffer.append(" ");
        stringbuffer.append("FROM");
        stringbuffer.append(" ");
        stringbuffer.append(getFromClause());
        stringbuffer.append(" ");
        stringbuffer.append("WHERE");
        stringbuffer.append(" ");
        stringbuffer.append(snippet);
        stringbuffer.append(" ");
    }
    
    protected void processContentType()
    {
    	super.processContentType();
    	// IRM content is excluded only when IRM is enabled and no content type is being filtered
    	// on.
    	if( IRMService.getInstance().isIRMEnabled() && null == getContentType() )
    	{
    		// Drop the IRM exclusion clauses added earlier before adding them again.
    		for(int i=0; i < m_listclauseIRMContentType.size(); i++)
    		{
    			if(m_listclauseIRMContentType.get(i) != null)
    			{
    				if(m_vectWhereClauses.indexOf(m_listclauseIRMContentType.get(i)) > -1)
    				{
    					 m_vectWhereClauses.remove(m_listclauseIRMContentType.get(i));
    				}
    			}
    		}
    		m_listclauseIRMContentType.clear();
    		addWhereClause("AND", new StringExpression(LogicalOperator.OBJ_AND, "a_content_type", Predicate.OBJ_NE, "irm-msw8"));
    		// Takes the last element as the clause just added, which relies on addWhereClause
    		// appending.
    		m_listclauseIRMContentType.add((Clause) m_vectWhereClauses.get(m_vectWhereClauses.size()-1));
    		addWhereClause("AND", new StringExpression(LogicalOperator.OBJ_AND, "a_content_type", Predicate.OBJ_NE, "irm-excel8book"));
    		m_listclauseIRMContentType.add((Clause) m_vectWhereClauses.get(m_vectWhereClauses.size()-1));
    		addWhereClause("AND", new StringExpression(LogicalOperator.OBJ_AND, "a_content_type", Predicate.OBJ_NE, "irm-ppt8"));
    		m_listclauseIRMContentType.add((Clause) m_vectWhereClauses.get(m_vectWhereClauses.size()-1));
    		addWhereClause("AND", new StringExpression(LogicalOperator.OBJ_AND, "a_content_type", Predicate.OBJ_NE, "irm-pdf"));
    		m_listclauseIRMContentType.add((Clause) m_vectWhereClauses.get(m_vectWhereClauses.size()-1));
    	}
    }
    
	public boolean isVdm() {
		return m_blnIsVdm;
	}

	public void setIsVdm(boolean m_blnIsVdm) {
		this.m_blnIsVdm = m_blnIsVdm;
	}

	public void setChildIds(String m_strChildIds) {
		this.m_strChildIds = m_strChildIds;
	}

	public void setVdmChildIds(String m_strVdmChildIds) {
		this.m_strVdmChildIds = m_strVdmChildIds;
	}
}
