package com.seldevia.web.preset;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A generalized selector of repository objects. The entries are values of one
 * attribute (the select attribute, e.g. group_name or r_object_id) of the
 * objects of one type (the docbase type, e.g. dm_group); all values of the
 * objects of that type make the system default list.
 */
public class ObjectSelector extends Selector
{
	private String m_docbaseType = null;

	private String m_selectAttr = null;

	public ObjectSelector(String configBasePath, String presetId, Context context)
	{
		// Object selectors have no preset base path, so null is passed for it.
		super(configBasePath, null, presetId, context);
	}

	/**
	 * Sets the type of the objects selected from.
	 */
	public void setDocbaseType(String docbaseType)
	{
		m_docbaseType = docbaseType;
	}

	/**
	 * Sets the attribute whose values are the entries.
	 */
	public void setSelectAttr(String selectAttr)
	{
		m_selectAttr = selectAttr;
	}

	protected String getDocbaseType()
	{
		return m_docbaseType;
	}

	protected String getSelectAttr()
	{
		return m_selectAttr;
	}

	/**
	 * Lists the values of the select attribute of all objects of the docbase
	 * type. Without a type or an attribute the list is empty and no query is
	 * run.
	 */
	protected List<Entry> getSystemDefaultList()
	{
		List<Entry> resultList = new ArrayList<Entry>();
		// An empty type or attribute counts as unset, like null. The caller gets a new list it may
		// change.
		if (m_docbaseType == null || m_docbaseType.length() == 0 || m_selectAttr == null || m_selectAttr.length() == 0)
		{
			return resultList;
		}

		// The type and the attribute are names set by the code, not values.
		StringBuffer dql = new StringBuffer(64);
		// For type dm_group and attribute group_name this gives "SELECT DISTINCT group_name FROM
		// dm_group". DISTINCT lists each value once.
		dql.append("SELECT DISTINCT ").append(m_selectAttr).append(" FROM ").append(m_docbaseType);

		IDfCollection resultCollection = null;
		IDfQuery dfcQuery = DfcUtils.getClientX().getQuery();
		dfcQuery.setDQL(dql.toString());
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;
		try
		{
			// The session is for the docbase of the current HTTP request. It must be released in
			// the finally block below.
			session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			resultCollection = dfcQuery.execute(session, IDfQuery.DF_READ_QUERY);
			while (resultCollection.next())
			{
				// The column is read by the attribute name, so the select attribute must be a
				// plain attribute name. Entries get no label.
				resultList.add(new Entry(resultCollection.getString(m_selectAttr), null));
			}
		}
		catch (DfException dfe)
		{
			// The repository error leaves as an unchecked exception, but the finally block still
			// closes the collection and releases the session.
			throw new WrapperRuntimeException(dfe);
		}
		finally
		{
			// The collection is closed before the session is released; a failure while closing
			// is ignored so that the session is still released.
			try
			{
				if (resultCollection != null)
				{
					resultCollection.close();
				}
			}
			catch (DfException e)
			{
			}
			if (session != null)
			{
				sessionManager.release(session);
			}
		}
		return resultList;
	}

	/**
	 * Reads the selected entries from config data written by
	 * entriesToConfigData.
	 */
	public static List<Entry> configDataToEntries(String configData)
	{
		SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
		return parser.getSelectionEntries();
	}
}
