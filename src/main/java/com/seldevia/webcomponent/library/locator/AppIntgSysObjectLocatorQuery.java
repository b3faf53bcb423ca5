/*
 * Builds the DQL text a locator runs to list repository objects, in one of two modes picked by a
 * flag. The normal mode unions up to three branches: containers, virtual-document containers and
 * plain objects. The virtual-document mode instead lists two sets of child ids handed in from
 * outside. Both modes share the select values, where clauses, base view and order-by list kept by
 * the superclass, and each builder changes that state as it goes. The flag and id lists must be
 * set before getContainerViewStatement is called; the virtual-document mode clears them again, so
 * they apply to one call only.
 */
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
 * Adds to the inherited query two extra modes: listing virtual documents beside containers, and
 * listing the children of a virtual document.
 */
public class AppIntgSysObjectLocatorQuery extends SysObjectLocatorQuery
{
     
    /**
     * One-shot switch, read by getContainerViewStatement and cleared by getVdmViewStatement.
     */
    private boolean m_blnIsVdm = false;
    /**
     * Ids of the children that are not virtual documents, placed verbatim inside an IN list.
     */
    private String m_strChildIds = null;
    /**
     * Ids of the children that are themselves virtual documents, placed verbatim inside an IN
     * list.
     */
    private String m_strVdmChildIds = null;
    
    /**
     * The IRM exclusion clauses added by the last processContentType call, kept so the next call
     * can remove them before adding them again.
     */
    private List<Clause> m_listclauseIRMContentType =new ArrayList<Clause>();

	/**
	 * The flag chooses between the two builders; setIsVdm(true) only affects the next call,
	 * because getVdmViewStatement resets it.
	 */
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
		
		// When version labels are requested but no r_version_label column is selected, the flag is
		// turned off and an empty literal is selected under that alias, so the column still
		// exists. Because the flag is now false, the ordering step below skips r_version_label.
		if(isSelectVersionLabel() && !m_hashSelectValues.containsKey("r_version_label"))
         {
             setSelectVersionLabel(false);
             addSelectValue("''", "r_version_label");
         }
         processIsHiddenExpression();
         processFolderExpression();
         processNameStartsWith("o.object_name");
         Object collection = null;
         StringBuffer containerStatement = new StringBuffer(512);
         // The container branch is written first and returns the where text that is reused by the
         // other branches; content-type clauses are only added after this point.
         String whereClause = getContainerStatement(containerStatement);
         processContentType();
         StringBuffer vdmContainerStatement = new StringBuffer(512);
         getVdmContainerStatement(vdmContainerStatement, whereClause);
         StringBuffer nonContainerStatement = new StringBuffer(512);
         getNonContainerStatement(nonContainerStatement, whereClause);
         StringBuffer statement = null;
         // Union assembly: the first non-empty branch becomes the head, and later branches follow
         // after "union ". The plain-object branch always gets r_is_virtual_doc = 0, so virtual
         // documents never appear twice.
         if(containerStatement.length() > 0)
         {
             if(vdmContainerStatement.length() > 0)
             {
                 containerStatement.append("union ");
                 containerStatement.append(vdmContainerStatement.toString());
             }
             
             if(nonContainerStatement.length() > 0)
             {
                 containerStatement.append("union ");
                 // Exclude virtual documents from the non-container results.
                 nonContainerStatement.append("AND r_is_virtual_doc = 0 ");
             }
             containerStatement.append(nonContainerStatement.toString());
             
             statement = containerStatement;
         } else
         if(vdmContainerStatement.length() > 0)
         {
             if(nonContainerStatement.length() > 0)
             {
                 vdmContainerStatement.append("union ");
                 // Exclude virtual documents from the non-container results.
                 nonContainerStatement.append("AND r_is_virtual_doc = 0 ");
             }
             vdmContainerStatement.append(nonContainerStatement.toString());
             statement = vdmContainerStatement;
         } else
         {
             // Exclude virtual documents from the non-container results.
             nonContainerStatement.append("AND r_is_virtual_doc = 0 ");
             statement = nonContainerStatement;
         }
         // Any earlier ordering is discarded. Rows sort by idunion first, which keeps each union
         // branch together; for example, virtual-document containers (idunion 50) stay in one
         // block.
         removeAllOrderByAttributes();
         addOrderByAttribute("idunion", "ASC");
         addOrderByAttribute("objname", "ASC");
         addOrderByAttribute("r_object_id", "ASC");
         if(isSelectVersionLabel())
             addOrderByAttribute("r_version_label", "ASC");
         statement.append(prepareOrderBySnippet());
         return statement.toString();
		
	}
	
	/**
	 * Lists only the ids given through setVdmChildIds and setChildIds. When both are set, the
	 * virtual-document children (idunion 0) sort ahead of the plain children (idunion 100).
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
        StringBuffer vdmChildStatement = new StringBuffer(512);
        // A branch is built only when its id list is non-empty; otherwise its buffer stays empty
        // and is left out of the union.
        if(m_strVdmChildIds != null && m_strVdmChildIds.length() > 0)
        	getVdmObjectStatement(vdmChildStatement, true);
        StringBuffer childStatement = new StringBuffer(512);
        if(m_strChildIds != null && m_strChildIds.length() > 0)
        	getVdmObjectStatement(childStatement, false);
        StringBuffer statement;
        if(vdmChildStatement.length() > 0)
        {
            if(childStatement.length() > 0)
            {
                vdmChildStatement.append("union ");
                vdmChildStatement.append(childStatement.toString());
            }
            statement = vdmChildStatement;
        } else
        {
            statement = childStatement;
        }
        removeAllOrderByAttributes();
        addOrderByAttribute("idunion", "ASC");
        addOrderByAttribute("objname", "ASC");
        addOrderByAttribute("r_object_id", "ASC");
        if(isSelectVersionLabel())
            addOrderByAttribute("r_version_label", "ASC");
        // When neither id list produced a branch, a single query over dm_sysobject that skips
        // hidden objects and folders is written instead.
        if(statement == null || statement.length() <= 0)
        {
            statement.append("SELECT");
            statement.append(" ");
            statement.append(getSelectForPermitSnippet());
            statement.append(" ");
            statement.append(getSelectType());
            statement.append(" ");
            statement.append(prepareSelectValuesSnippet());
            statement.append(" FROM dm_sysobject o WHERE a_is_hidden = false AND FOLDER('') AND ( not type(dm_folder) )");
            statement.append(prepareOrderBySnippet());
        } else
        {
            statement.append(prepareOrderBySnippet());
        }
        // The mode and both id lists are reset, so the next call builds the normal view unless the
        // caller sets them again.
        setIsVdm(false);
        m_strChildIds = null;
        m_strVdmChildIds = null;
        return statement.toString();
    }

/**
 * The buffer stays empty when the view type is invalid, excluded or a container type, and the
 * caller then skips this branch.
 */
private void getVdmContainerStatement(StringBuffer stringbuffer, String whereClause)
    {
        String viewType = getViewDocbaseType();
        String selectableType = getSelectableDocbaseType();
        if(!TypeUtil.isValidType(viewType))
            return;
        if(isTypeExcluded(viewType))
            return;
        if(isContainerType(viewType))
            return;
        String baseView = "";
        addSelectValue("'0'", "isfolder");
        // Rows from this branch carry idunion 50, are marked navigatable, and sort between the
        // idunion 0 and idunion 100 groups.
        addSelectValue("50", "idunion");
        addSelectValue("'y'", "navigatable");
        addSelectValue("''", "notnavigatable");
        // A row is selectable when the view type equals the selectable type or is a subtype of it;
        // without a selectable type, none is.
        if(selectableType != null && (viewType.equals(selectableType) || TypeUtil.isSubtypeOf(viewType, selectableType)))
            addSelectValue("'y'", "selectable");
        else
            addSelectValue("''", "selectable");
        baseView = getBaseView(viewType);
        // The type's base view and the shared where text are joined with "and". For example, "a=1"
        // and "b=2" become "(a=1 and b=2 )". If both are empty, the base view expression is
        // cleared.
        if(baseView == null || baseView.length() == 0)
        {
            baseView = whereClause;
        } else
        {
            if(whereClause.length() > 0)
                baseView = baseView + " and " + whereClause + " ";
        }
        if(baseView.length() > 0)
            setBaseViewExpression(new ParsedExpression("(" + baseView + ')'));
        else
            setBaseViewExpression(null);
        stringbuffer.append("SELECT");
        stringbuffer.append(" ");
        stringbuffer.append(getSelectForPermitSnippet());
        stringbuffer.append(" ");
        stringbuffer.append(getSelectType());
        stringbuffer.append(" ");
        stringbuffer.append(prepareSelectValuesSnippet());
        // "(all)" in the FROM clause widens the query to every version instead of only the current
        // ones.
        if(areAllVersionsVisible())
            setFromClause(viewType + "(all) o");
        else
            setFromClause(viewType + " o");
        stringbuffer.append(" ");
        stringbuffer.append("FROM");
        stringbuffer.append(" ");
        stringbuffer.append(getFromClause());
        stringbuffer.append(" ");
        stringbuffer.append(prepareWhereClauseSnippet());
        stringbuffer.append(" ");
        // Limits this branch to virtual documents, which the plain-object branch excludes.
        stringbuffer.append("AND r_is_virtual_doc = 1");
        stringbuffer.append(" ");
    }

  
    /**
     * isVdmChildren true lists the virtual-document children (idunion 0, navigatable), false lists the
     * plain children (idunion 100). The ids are pasted verbatim into an IN list, so they must
     * already be a formatted id list. Where clauses are not used, so hidden, folder and
     * content-type filters do not apply.
     */
    private void getVdmObjectStatement(StringBuffer stringbuffer, boolean isVdmChildren)
    {
        // These are the same guards as for the container branch; any of them leaves the buffer
        // empty and drops the branch.
        String viewType = getViewDocbaseType();
        String selectableType = getSelectableDocbaseType();
        if(!TypeUtil.isValidType(viewType))
            return;
        if(isTypeExcluded(viewType))
            return;
        if(isContainerType(viewType))
            return;
        String s3 = "";
        addSelectValue("'0'", "isfolder");
        String snippet = "";
        if(isVdmChildren)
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
        // Selectability follows the same type rule in both child groups, whatever their
        // navigatable setting.
        if(selectableType != null && (viewType.equals(selectableType) || TypeUtil.isSubtypeOf(viewType, selectableType)))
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
        // This must be set before getFromClause is read on the next line-group, because the FROM
        // text comes from that stored value.
        if(areAllVersionsVisible())
            setFromClause(viewType + "(all) o");
        else
            setFromClause(viewType + " o");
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
    	// This step runs only when IRM is on and no content-type filter has been chosen, and it
    	// then hides the four IRM-protected content types.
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
    		// The clause just added is taken as the last element of m_vectWhereClauses, which
    		// requires addWhereClause to append at the end.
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

	/**
	 * The text must already be a formatted id list, because it is inserted into the IN clause
	 * unchanged.
	 */
	public void setChildIds(String m_strChildIds) {
		this.m_strChildIds = m_strChildIds;
	}

	/**
	 * This is read and then cleared by getVdmViewStatement, like setChildIds.
	 */
	public void setVdmChildIds(String m_strVdmChildIds) {
		this.m_strVdmChildIds = m_strVdmChildIds;
	}
}
