/*
 * Keeps up to twelve breadcrumb controls and two query-bound datagrids pointed at one folder path.
 * The grids list that folder's subfolders and its other objects. Path changes come from the
 * testcab init argument, a folder link click or a breadcrumb click. All of them go through
 * updateControlsFromPath, which rewrites both grid queries and records the path in
 * m_strFolderPath. onRender attaches a repository session to both grids and onRenderEnd releases
 * it, so the two must run in that order for each render.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class BreadcrumbPen extends Form
{
	private String testCab = null;
	private IDfSession m_dfSession = null;
	/**
	 * Path last applied by updateControlsFromPath; onClickFolder appends a child name to it to
	 * build the next path.
	 */
	private String m_strFolderPath = null;
	private String m_strFolderQuery = null;
	private String m_strDocQuery = null;

	/**
	 * Shared head of both grid queries. The folder path is spliced between it and one of the two
	 * tails below, which differ only in keeping or excluding dm_folder objects.
	 */
	private static final String QUERY_1 = "select object_name, r_object_id, r_lock_owner," +
		"i_is_reference,i_is_replica, r_policy_id from dm_sysobject where folder('";
	private static final String QUERY_FOLDER_2 = "') and type(dm_folder) order by object_name";
	private static final String QUERY_DOC_2 = "') and not type(dm_folder) order by object_name";

	private static final String FOLDER_GRID = "folders";
	private static final String DOC_GRID = "docs";

	/**
	 * Breadcrumbs are named bcpath1 through bcpath12, so loops run from 1 up to this value
	 * inclusive.
	 */
	private static final int MAX_TEST_CONTROLS = 12;

	
	public String[] getParameterNames()
	{
		return new String[] {"testcab"};
	}

	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		// The argument is prefixed with a slash to form a root path, e.g. "docs" becomes "/docs".
		this.testCab = "/" + args.get("testcab");
		System.out.println("...called onInit in BreadcrumbPen page: " + this.testCab);
		
		// Each call sets one breadcrumb and resets both grid queries to the same path, so after
		// the loop all twelve breadcrumbs show the root.
		for (int i = 1; i <= MAX_TEST_CONTROLS; i++)
		{
			updateControlsFromPath(this.testCab, i);
		}

		System.out.println("...onInit complete in BreadcrumbPen page");
	}

	public void onRender()
	{
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		try
		{
			// The session is kept in a field so onRenderEnd can release the same one after the
			// grids have read their data.
			m_dfSession = sMgr.getSession(SessionManagerHttpBinding
			.getCurrentDocbase());
			((Datagrid)this.getControl(FOLDER_GRID, Datagrid.class))
				.getDataProvider()
				.setDfSession(m_dfSession);
			((Datagrid)this.getControl(DOC_GRID, Datagrid.class))
				.getDataProvider()
				.setDfSession(m_dfSession);
		} 
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Failed to set datagrid connections", e);
		}
	}
	
	public void onRenderEnd()
	{
		if (m_dfSession != null)
		{
			SessionManagerHttpBinding.getSessionManager().release(m_dfSession);
		}
	}
	
	public void onClickFolder(Link sender, ArgumentList args)
	{
		// The child path is the current path plus the clicked link's label, e.g. "/docs" and
		// "Reports" give "/docs/Reports".
		String newFolderPath = this.m_strFolderPath + '/' + sender.getLabel();
		
		System.out.println("...called onClickFolder in page: " + newFolderPath);

		for (int i = 1; i <= MAX_TEST_CONTROLS; i++)
		{
			updateControlsFromPath(newFolderPath, i);
		}
	}
		
	public void onClickBreadcrumb(Breadcrumb sender, ArgumentList args)
	{
		System.out.println("...called onClickBreadcrumb in page");

		// Only the clicked breadcrumb and the two grids take the chosen value; the other
		// breadcrumbs keep their paths, and a name not matched here changes nothing.
		if (sender.getName().equals("bcpath1"))
		{
			updateControlsFromPath(sender.getValue(), 1);
		}
		else if (sender.getName().equals("bcpath2"))
		{
			updateControlsFromPath(sender.getValue(), 2);
		}
		else if (sender.getName().equals("bcpath3"))
		{
			updateControlsFromPath(sender.getValue(), 3);
		}
		else if (sender.getName().equals("bcpath5"))
		{
			updateControlsFromPath(sender.getValue(), 5);
		}
		else if (sender.getName().equals("bcpath8"))
		{
			updateControlsFromPath(sender.getValue(), 8);
		}
		else if (sender.getName().equals("bcpath9"))
		{
			updateControlsFromPath(sender.getValue(), 9);
		}
		else if (sender.getName().equals("bcpath10"))
		{
			updateControlsFromPath(sender.getValue(), 10);
		}
	}

	public void onReinit()
	{
		onExit();
	}
	
	public void onExit()
	{
		System.out.println("...called onExit in BreadcrumbPen page");
	}
	
	private void updateControlsFromPath(String newPath, int controlNumber)
	{
		Breadcrumb bc = null;
		
		// A number outside 1 to 12 leaves bc null, so only the grid queries and the stored path
		// change.
		if (controlNumber == 1)
		{
			bc = (Breadcrumb)this.getControl("bcpath1", Breadcrumb.class);
		}
		else if (controlNumber == 2)
		{
			bc = (Breadcrumb)this.getControl("bcpath2", Breadcrumb.class);
		}
		else if (controlNumber == 3)
		{
			bc = (Breadcrumb)this.getControl("bcpath3", Breadcrumb.class);
		}
		else if (controlNumber == 4)
		{
			bc = (Breadcrumb)this.getControl("bcpath4", Breadcrumb.class);
		}
		else if (controlNumber == 5)
		{
			bc = (Breadcrumb)this.getControl("bcpath5", Breadcrumb.class);
		}
		else if (controlNumber == 6)
		{
			bc = (Breadcrumb)this.getControl("bcpath6", Breadcrumb.class);
		}
		else if (controlNumber == 7)
		{
			bc = (Breadcrumb)this.getControl("bcpath7", Breadcrumb.class);
		}
		else if (controlNumber == 8)
		{
			bc = (Breadcrumb)this.getControl("bcpath8", Breadcrumb.class);
		}
		else if (controlNumber == 9)
		{
			bc = (Breadcrumb)this.getControl("bcpath9", Breadcrumb.class);
		}
		else if (controlNumber == 10)
		{
			bc = (Breadcrumb)this.getControl("bcpath10", Breadcrumb.class);
		}
		else if (controlNumber == 11)
		{
			bc = (Breadcrumb)this.getControl("bcpath11", Breadcrumb.class);
		}
		else if (controlNumber == 12)
		{
			bc = (Breadcrumb)this.getControl("bcpath12", Breadcrumb.class);
		}
		
		if (bc != null)
		{
			bc.setValue(newPath);
		}
		
		// Escaping before splicing keeps a quote in a folder name from ending the DQL literal,
		// e.g. "/O'Neil" is written as folder('/O''Neil').
		String dqlPath = escapeDqlLiteral(newPath);

		this.m_strFolderQuery = QUERY_1 + dqlPath + QUERY_FOLDER_2;
		((Datagrid)this.getControl(FOLDER_GRID, Datagrid.class))
			.getDataProvider()
			.setQuery(this.m_strFolderQuery);

		this.m_strDocQuery = QUERY_1 + dqlPath + QUERY_DOC_2;
		((Datagrid)this.getControl(DOC_GRID, Datagrid.class))
			.getDataProvider()
			.setQuery(this.m_strDocQuery);

		// Stored last, so onClickFolder builds on the path whose queries were just applied.
		this.m_strFolderPath = newPath;
	}

	/**
	 * Doubles single quotes so the path can be embedded in a quoted DQL literal.
	 */
	private static String escapeDqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}
