package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.query.Clause;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.docbase.BooleanExpression;
import com.seldevia.web.formext.docbase.FolderExpression;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SysObjectLocatorQuery is used by the {@link SysObjectLocator} componentery to
 * retrieve results to be displayed in the content finder. This class is used to
 * set up the query used to populate the result set.
 * 
 *
 */
public class SysObjectLocatorQuery extends LocatorQuery {

    private String m_strContentType = null;

    public static final String CONTENT_TYPE = "a_content_type";

    private Clause m_clauseIsHidden = null;

    private Clause m_clauseContainer = null;

    private Clause m_clauseContentType = null;

    private boolean m_fShowPrivateCabinets = false;

    private boolean m_fShowAllVersions = false;

    /**
     * This flag indicates whether the final query should add in the
     * r_version_label field to the search results. One might want this 
     * to be false if the query should not be made version-sensitive. Default is true.
     */
    private boolean m_fSelectVersionLabel = true;

	/**
	 * Instantiate a new query object.
	 */
	public SysObjectLocatorQuery()
	{
		super("o");
		setViewDocbaseType("dm_sysobject");
		addSelectValue("upper(o.object_name)", "objname");
		addSelectValue("o.object_name", null);
		addSelectValue("o.r_object_id", null);
		addSelectValue("o.r_object_type", null);

		addSelectValue("o.owner_name", null);
		addSelectValue("o.a_content_type", null);
		IDfSessionManager isessionmanager = SessionManagerHttpBinding.getSessionManager();
		IDfSession idfsession = null;
		try
		{
			idfsession = isessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			// The full-size column is given the alias r_content_size so result columns keep one
			// name on either server.
			if (DFCQueryDataHandler.hasFullContentSizeSupport(idfsession))
				addSelectValue("o.r_full_content_size", "r_content_size");
			else
				addSelectValue("o.r_content_size",null);
		}
		catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get folder path", dfexception);
		}
		finally
		{
			// The session is released whether the support check succeeds or throws.
			if (idfsession != null)
				isessionmanager.release(idfsession);
		}
		addSelectValue("o.r_lock_owner", null);
		addSelectValue("o.r_link_cnt", null);
		addSelectValue("o.r_is_virtual_doc", null);
		addSelectValue("o.i_is_reference", null);
		addSelectValue("o.r_assembled_from_id", null);
		addSelectValue("o.r_has_frzn_assembly", null);
		addSelectValue("o.i_is_replica", null);
	}

    public void setPrivateCabinetVisible(boolean fVisible) {
        m_fShowPrivateCabinets = fVisible;
    }

    public boolean isPrivateCabinetVisible() {
        return m_fShowPrivateCabinets;
    }

    public boolean setAllVersionsVisible(boolean fVisible) {
    	m_fShowAllVersions = fVisible;
    	// This always returns true, so callers that use the result as a flag always see true.
    	return true;
    }

    public boolean areAllVersionsVisible() {
    	return m_fShowAllVersions;
    }


    /**
     * Creates a result set that will eventually be populated for use by the corresponding UI.
     * @return the item result set for the selectable docbase type
     */
    @Override
    public LocatorItemResultSet createItemResultSet()
    {
        return new SysObjectLocatorItemResultSet(getSelectableDocbaseType());
    }


	@Override
	protected String getRootViewStatement()
	{
		// Root and flat-list views clear the container path so no folder predicate is added; the
		// container view keeps it.
		setContainerPath(null,null);
		return getViewStatement();
	}


	@Override
	protected String getContainerViewStatement()
	{
		return getViewStatement();
	}


	@Override
	protected String getFlatListViewStatement()
	{
		setContainerPath(null,null);
		return getViewStatement();
	}


	protected String getViewStatement()
	{
		// include r_version_label in the select statement only if external user has not specified
		// a different set of things to include in select statementment (i.e. looks like the same default
		// search select items that always come with all queries).
		// in such a case, we can safely add in the version label field as an additional item.
		// most of the LocatorQuery member query values are just basic values (versus more complicated ones);
		// where more complex values are used, we assume that the user of this class knows what they are doing and will
		// specify r_version_label itself.

		if (m_fSelectVersionLabel && !m_hashSelectValues.containsKey("r_version_label") )
		{
			// don't ever do this again or else we could get multiple entries of this
			// on the same query object.
			m_fSelectVersionLabel = false;
			// The empty literal keeps the UNION column lists aligned when r_version_label is not
			// otherwise selected; the flag is cleared first so repeated calls on the same query
			// object add the column only once.
			addSelectValue("''", "r_version_label");
		}

        // Each process method removes the clause it added on the previous build before adding a
        // new one, so rebuilding the statement repeatedly does not pile up duplicate predicates.
        processIsHiddenExpression();
        processFolderExpression();
        processNameStartsWith("o.object_name");



		String strWhereClause = null;
		StringBuffer strbuffContainers = new StringBuffer(512);
		strWhereClause = getContainerStatement(strbuffContainers);

		// This runs after the container statement, so the content type predicate lands only in the
		// non-container SELECT; the where clauses list is shared, so moving this call earlier
		// would also filter folders and cabinets by content type.
		processContentType();

		StringBuffer strbuffObjects = new StringBuffer(512);
		getNonContainerStatement(strbuffObjects, strWhereClause);

		StringBuffer strbuffSelect = null;
		if (strbuffContainers.length() > 0)
		{
			if (strbuffObjects.length() > 0)
				strbuffContainers.append("union ");
			strbuffContainers.append(strbuffObjects.toString());
			strbuffSelect = strbuffContainers;
		}
		else
			strbuffSelect = strbuffObjects;

		// add order by attributes
		removeAllOrderByAttributes();

		addOrderByAttribute("idunion", "ASC");
		addOrderByAttribute("objname", "ASC");
		addOrderByAttribute("r_object_id", "ASC");

		// need to check the version label flag, because if the query attribute values were
		// changed such that r_version_label is not being returned as one of the query results, then you don't want to
		// have an order by attribute also added on that field.
		if (m_fSelectVersionLabel)
		{
			addOrderByAttribute("r_version_label", "ASC");
		}
		strbuffSelect.append(prepareOrderBySnippet());

		return strbuffSelect.toString();

	}


	protected String getContainerStatement(StringBuffer strbuffSelect)
	{
		String strWhereClause = null;
		String strSelectableType = getSelectableDocbaseType();

		List vectContainers;
		// A selectable container type is listed ahead of the configured containers so its SELECT
		// comes first, with idunion 0.
		if (isContainerType(strSelectableType))
		{
			vectContainers = new ArrayList();
			vectContainers.add(strSelectableType);
			vectContainers.addAll(getContainerTypes());
		}
		else
		{
			vectContainers = getContainerTypes();
		}

		strWhereClause = "";
		int nCount = vectContainers.size();
		for (int i = 0, nRealCount = 0; i < nCount; i++)
		{
			boolean fSelectable = false;
			String strContainer = (String) (vectContainers.get(i));
			if (isTypeExcluded(strContainer))
				continue;

			// addSelectValue is called again for each container with the same aliases, and every
			// SELECT is built from the current values, so each UNION branch keeps the same column
			// list and order.
			addSelectValue("'1'", "isfolder");
			addSelectValue(i + "", "idunion");
			if (isContainerSelectable())
				// true when --> isContainerSelectable() returns true &&
				// strSelectableType != null
				fSelectable = strSelectableType != null
						&& (strContainer.equals(strSelectableType) || ((TypeUtil.isSubtypeOf(
								strContainer, strSelectableType) == true)));

			if (fSelectable)
				addSelectValue("'y'", "selectable");
			else
				addSelectValue("''", "selectable");

			if (isFlatListEnabled())
			{
				addSelectValue("''", "navigatable");
				addSelectValue("'y'", "notnavigatable");
			}
			else
			{
				addSelectValue("'y'", "navigatable");
				addSelectValue("''", "notnavigatable");
			}

			// add criteria that all containers must satisify
			{
				String strBWhereClause = getBaseView(strContainer);
				if (strBWhereClause != null && strBWhereClause.length() != 0)
				{
					// When a base view exists but no exclusions have been built yet, it is used on
					// its own; when there is no base view, the exclusions alone become the
					// expression, which may be empty.
					if (strWhereClause.length() > 0)
						strBWhereClause = strBWhereClause + " and " + strWhereClause + " ";
				}
				else
				{
					strBWhereClause = strWhereClause;
				}

				if (strBWhereClause.length() > 0)
				{
					StringBuffer strbuff = new StringBuffer(512);
					strbuff.append("(");
					strbuff.append(strBWhereClause);
					strbuff.append(')');
					setBaseViewExpression(new ParsedExpression(strbuff.toString()));
				}
				else
				{
					setBaseViewExpression(null);
				}
			}

			// nRealCount is set to 1 only after a SELECT is written, so excluded types skipped by
			// continue never leave a leading or doubled "union".
			if (nRealCount == 1)
			{
				strbuffSelect.append(" union ");
			}

			// --- Build Select Statment ---
			{
				strbuffSelect.append("SELECT");
				strbuffSelect.append(" ");

				strbuffSelect.append(getSelectForPermitSnippet());
				strbuffSelect.append(" ");
				strbuffSelect.append(getSelectType());
				strbuffSelect.append(" ");
				strbuffSelect.append(prepareSelectValuesSnippet());
                // "(all)" on the type makes the query cover every version rather than only current
                // ones.
                if (areAllVersionsVisible()) {
                    setFromClause(strContainer + "(all) o");
                }
                else {
                    setFromClause(strContainer + " o");
                }
                strbuffSelect.append(" ");
                strbuffSelect.append("FROM");
                // Each container gets its own SELECT, and idunion is the loop index i, so
                // containers sort first in list order; the non-container SELECT uses 100, which
                // stays last only while there are fewer than 100 container types.
                strbuffSelect.append(" ");
                strbuffSelect.append(getFromClause());
                strbuffSelect.append(" ");
                strbuffSelect.append(prepareWhereClauseSnippet());
                strbuffSelect.append(" ");
			}

			// create where clause for all containers
			if (strWhereClause.length() > 0)
				strWhereClause += " and ";
			// Every later SELECT excludes all earlier container types, so an object matching
			// several container types (for example a subtype listed after its parent) appears only
			// under the first one; the accumulated clause is also returned to keep them out of the
			// non-container SELECT.
			strWhereClause += " not type(" + strContainer + ") ";
			// every following select is joined with a union
			nRealCount = 1;
		}

		return strWhereClause;
	}


	protected void getNonContainerStatement(StringBuffer strbuffSelect, String strWhereClause)
	{
		String strDocbaseType = getViewDocbaseType();
		String strSelectableType = getSelectableDocbaseType();

		// skip if the object type does not exist
		if (!TypeUtil.isValidType(strDocbaseType))
			return;

		if (!isTypeExcluded(strDocbaseType) && !isContainerType(strDocbaseType))
		{
			boolean fSelectable = false;
			addSelectValue("'0'", "isfolder");
			addSelectValue("100", "idunion");
			// true when strSelectableType != null and the view type matches it
			fSelectable = strSelectableType != null
					&& (strDocbaseType.equals(strSelectableType) || ((TypeUtil.isSubtypeOf(
							strDocbaseType, strSelectableType) == true)));

			if (fSelectable)
				addSelectValue("'y'", "selectable");
			else
				addSelectValue("''", "selectable");

			addSelectValue("''", "navigatable");
			addSelectValue("'y'", "notnavigatable");

			// add criteria that all non-containers must satisify
			{
				String strBWhereClause = getBaseView(strDocbaseType);
				if (strBWhereClause != null && strBWhereClause.length() != 0)
				{
					if (strWhereClause.length() > 0)
						strBWhereClause = strBWhereClause + " and " + strWhereClause + " ";
				}
				else
					strBWhereClause = strWhereClause;

				if (strBWhereClause.length() > 0)
				{
					StringBuffer strbuff = new StringBuffer(512);
					strbuff.append("(");
					strbuff.append(strBWhereClause);
					strbuff.append(')');
					setBaseViewExpression(new ParsedExpression(strbuff.toString()));
				}
				else
				{
					setBaseViewExpression(null);
				}
			}
			// --- Build Select Statment ---
			{
				strbuffSelect.append("SELECT");
				strbuffSelect.append(" ");

				strbuffSelect.append(getSelectForPermitSnippet());
				strbuffSelect.append(" ");
				strbuffSelect.append(getSelectType());
				strbuffSelect.append(" ");
				strbuffSelect.append(prepareSelectValuesSnippet());
                if (areAllVersionsVisible()) {
                    setFromClause(strDocbaseType + "(all) o");
                }
                else {
                    setFromClause(strDocbaseType + " o");
                }
				strbuffSelect.append(" ");
				strbuffSelect.append("FROM");
				strbuffSelect.append(" ");
				strbuffSelect.append(getFromClause());
				strbuffSelect.append(" ");
				strbuffSelect.append(prepareWhereClauseSnippet());
				strbuffSelect.append(" ");
			}
		}
	}


	protected boolean isContainerType(String strDocbaseType)
	{
		boolean fContainer = false;
		List containers = getContainerTypes();
		// An exact match in the container list wins at once; otherwise the type counts as a
		// container if it is a subtype of any listed container.
		if (containers.indexOf(strDocbaseType) == -1)
		{
			Iterator iterator = containers.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				String strContainter = (String) iterator.next();
				if (!TypeUtil.isSubtypeOf(strDocbaseType, strContainter))
					continue;
				fContainer = true;
				break;
			}
			while (true);
		}
		else
		{
			fContainer = true;
		}
		return fContainer;
	}


	protected String getBaseView(String strType)
	{
		String strBaseView = null;

		// Cabinets are limited to public ones or those owned by the session user unless private
		// cabinets are shown; every other type has no base view, returns null, and only the
		// accumulated exclusions apply.
		if (strType.equals("dm_cabinet") && !isPrivateCabinetVisible())
		{
			strBaseView = " (o.is_private=0 or o.owner_name=user) ";
		}
		return strBaseView;
	}

	protected void processIsHiddenExpression()
	{
		if (m_clauseIsHidden != null)
		{
			int nIndex = m_vectWhereClauses.indexOf(m_clauseIsHidden);
			if (nIndex > -1)
			{
				m_vectWhereClauses.remove(nIndex);
			}
		}

		BooleanExpression expr = new BooleanExpression(null, "a_is_hidden", new Predicate("="),
				"false");

		addWhereClause("AND", expr);
		// The new clause is taken to be the last entry in the list; later removal depends on this
		// reference matching the exact object stored.
		m_clauseIsHidden = (Clause) (m_vectWhereClauses.get(m_vectWhereClauses.size() - 1));
	}


	/**
	 * Process folderid criteria of locator query.
	 */
	protected void processFolderExpression()
	{
		if (m_clauseContainer != null)
		{
			if (m_vectWhereClauses.indexOf(m_clauseContainer) > -1)
			{
				// remove folder clause
				m_vectWhereClauses.remove(m_clauseContainer);
			}
		}

		if (m_strFolderId != null && m_strFolderId.length() > 0)
		{
			FolderExpression folderExpr = new FolderExpression(m_strFolderId);
			folderExpr.setUseIDFunction(true);
			folderExpr.setDescend(false);
			addWhereClause("AND", folderExpr);
			m_clauseContainer = (Clause) (m_vectWhereClauses.get(m_vectWhereClauses.size() - 1));
		}
		else if (m_strFolderPath != null && m_strFolderPath.length() > 0)
		{
			// The path and the "_,^" argument go to FolderExpression unchanged; a folder id, when
			// set, takes precedence over a path.
			FolderExpression folderExpr = new FolderExpression(m_strFolderPath, "_,^");
			folderExpr.setUseIDFunction(false);
			folderExpr.setDescend(false);
            addWhereClause("AND", folderExpr);
            m_clauseContainer = (Clause) (m_vectWhereClauses.get(m_vectWhereClauses.size() - 1));
        }

    }


	protected void processContentType()
	{
		if (m_clauseContentType != null)
		{
			int nIndex = m_vectWhereClauses.indexOf(m_clauseContentType);
			if (nIndex > -1)
			{
				m_vectWhereClauses.remove(nIndex);
			}
		}

		String sContentType = getContentType();
		if (sContentType != null && sContentType.length() > 0)
		{
			StringExpression expr = new StringExpression(LogicalOperator.OBJ_AND,
					CONTENT_TYPE, Predicate.OBJ_EQ, sContentType);
			addWhereClause("AND", expr);
			m_clauseContentType = (Clause) (m_vectWhereClauses.get(m_vectWhereClauses.size() - 1));
		}
	}


	/**
	 * Sets the content type; when it is not empty, the query adds a where clause
	 * a_content_type = strContentType. The resulting clause is available through
	 * {@link #getClauseContentType()}.
	 * 
	 * @param strContentType
	 */
	public void setContentType(String strContentType)
	{
		m_strContentType = strContentType;
	}


	public String getContentType()
	{
		return m_strContentType;
	}

	public Clause getClauseContentType()
	{
		return m_clauseContentType;
	}
	
    /**
     * This flag indicates whether the final query should add in the
     * r_version_label field to the search results. One might want this 
     * to be false if the query should not be made version-sensitive. Default is true.
     */
    protected boolean isSelectVersionLabel()
    {
    	return m_fSelectVersionLabel;
    }


    /**
     * This flag indicates whether the final query should add in the
     * r_version_label field to the search results. One might want this 
     * to be false if the query should not be made version-sensitive. Default is true.
     * @param fSelectVersionLabel
     */
    protected void setSelectVersionLabel(boolean fSelectVersionLabel)
    {
    	this.m_fSelectVersionLabel = fSelectVersionLabel;
    }
    
    
    /**
     * this itemResultSet class adds "location" and "fullpath" attributes to the
     * sysobjects. This allows us to show the user the path of the parent folder.
     */
    static class SysObjectLocatorItemResultSet extends LocatorItemResultSet
    {
        /**
         * @param strSelectableDocbaseType String
         */
        public SysObjectLocatorItemResultSet(String strSelectableDocbaseType) {
            super(strSelectableDocbaseType, new String[]{"location","fullpath"});
        }

        /**
         * @param strSelectableDocbaseType String
         */
        protected SysObjectLocatorItemResultSet(String strSelectableDocbaseType, String[] viewableColumns)
        {
            super(strSelectableDocbaseType,viewableColumns);
        }

        /**
         * computes the location and fullpath columns; other columns are
         * retrieved by the super class.
         * @param object persistent object
         * @param strColumn column
         * @return value of column
         */
        @Override
        protected Object getObjectAttributeValue(IDfPersistentObject object, String strColumn)
        {
            Object value = null;
            try {
                // location and fullpath are computed from the object id; every other column is
                // read by the superclass, and a DFC failure is rethrown unchecked.
                if (strColumn.equals("location")) {
                    value = LocatorQuery.getPrimaryFolderPath(object.getObjectId().getId());
                }
                else if (strColumn.equals("fullpath")) {
                    value = LocatorQuery.getObjectPath(object.getObjectId().getId());
                }
                else {
                	value = super.getObjectAttributeValue(object, strColumn);
                }
            }
            catch (DfException dfex) {
                throw new WrapperRuntimeException("Failed to get folder path",dfex);
            }
            return value;
        }
    }

}
