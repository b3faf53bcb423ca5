/*
 * Shows the contents of one folder, or the list of cabinets, in a datagrid driven by a DQL query.
 * updateControls picks the query from the folder id and gives it to the grid's data provider. Each
 * render opens a repository session for the current docbase and hands it to the provider, and
 * onRenderEnd releases that session, so the two hooks must run as a pair. A refresh event changes
 * the folder, with "root" meaning the cabinet list.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class MultiframeList extends Form
{
	private IDfSession m_dfSession = null;

	/**
	 * QUERYPT1 to QUERYPT3 surround the folder id twice; the leading constant 1 for folders and 2
	 * for documents, with "order by 1, 3", lists folders before documents and sorts each group by
	 * object_name.
	 */
	private static final String QUERYPT1 = 
		"select 1, r_object_id, object_name, r_object_type, owner_name, r_lock_owner, "
        + "r_content_size, a_content_type, r_modify_date, i_is_reference, i_is_replica, r_policy_id "
        + "from dm_folder where any i_folder_id = '";

	private static final String QUERYPT2 =
		"' union select 2, r_object_id, object_name, r_object_type, owner_name, r_lock_owner, "
        + "r_content_size, a_content_type, r_modify_date, i_is_reference, i_is_replica, r_policy_id "
        + "from dm_document where any i_folder_id = '";

	private static final String QUERYPT3 = "' order by 1, 3";

	/**
	 * Used when no folder is given; lists all cabinets by name.
	 */
	private static final String QUERYROOT = 
		"select r_object_id, object_name, r_object_type, owner_name, r_lock_owner, "
        + "r_content_size, a_content_type, r_modify_date, i_is_reference, i_is_replica, r_policy_id "
        + "from dm_cabinet order by object_name";	
	
	
	/** Constructor */
	public MultiframeList()
	{
		super();
	}
	 
	/** Parameters */
	protected static final String PARAM_FOLDERID = "folderId";	

	/** Controls */
	protected static final String CONTROL_GRID = "listGrid";

	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		// A missing folderId argument produces the cabinet list.
		updateControls(args.get(PARAM_FOLDERID));
	}

	public void onRender()
	{
		super.onRender();
		
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		try
		{
			// The session is stored so onRenderEnd can release the same one; a DfException becomes
			// an unchecked WrapperRuntimeException.
			m_dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			( (Datagrid) getControl(CONTROL_GRID, Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException("Failed to set connection", dfe);
		}
	}

	public void onRenderEnd()
	{
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		
		// Releases only when onRender actually obtained a session.
		if (m_dfSession != null) 
		{
			sMgr.release( m_dfSession);
		}
	}	
	
	public void onRefreshFolder(Control ctrl, ArgumentList args) 
	{
		String folderId = (String) args.get(PARAM_FOLDERID);
		// The folderId argument must be present, or equals throws. The value "root" is turned into
		// null so that updateControls picks the cabinet query.
		if (folderId.equals("root"))
		{
			folderId = null;
		}
		updateControls(folderId);
	}
		
	protected void updateControls(String folderId)
	{
		StringBuffer buff = new StringBuffer(500);
		// A null or empty id both fall through to the cabinet query.
		if(folderId != null && folderId.length() != 0)
		{
			// quotes are doubled so the id stays inside the DQL string literal
			String escapedId = folderId.replace("'", "''");
			buff.append(QUERYPT1);
			buff.append(escapedId);
			buff.append(QUERYPT2);
			buff.append(escapedId);
			// For example, an id x gives "...i_folder_id = 'x' union select 2, ... i_folder_id =
			// 'x' order by 1, 3".
			buff.append(QUERYPT3);
		}
		else
		{
			buff.append(QUERYROOT);
		}
		
		Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
		grid.getDataProvider().setQuery(buff.toString());
	}

}
