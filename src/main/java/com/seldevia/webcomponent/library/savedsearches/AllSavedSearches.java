/*
 * Lists saved searches of every owner in one chosen repository. These are dm_smart_list objects
 * with internal content type. SavedSearchEx drives it: onInit resolves the stored choice, calls
 * initRepositoriesList, checks authentication and then calls initDataGrid. onRender stores a
 * session for getSelectedRepository through setSession, and onRenderEnd releases that session and
 * clears it.
 */
package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class AllSavedSearches extends SavedSearchEx
{
	public static final String				CONTROL_SAVED_SEARCH_GRID	= "allsavedsearches_grid";
	public static final String				CONTROL_REPOSITORY				= "allrepository";
	public static final String				CONTROL_REPOSITORIES			= "allrepositories";

	/**
	 * Ordering by column 1 sorts on the upper-cased name, so rows come out in case-insensitive
	 * name order, with no filter on owner.
	 */
	private static final String				SELECT									= ""
																																+ "select "
																																+ "upper(object_name) as upperobjname, "
																																+ "r_object_id, object_name, title, r_modify_date, owner_name, "
																																+ "r_object_type, r_lock_owner, i_is_reference, i_is_replica, "
																																+ "r_link_cnt, r_is_virtual_doc, r_content_size, "
																																+ "a_content_type, r_assembled_from_id, r_has_frzn_assembly, "
																																+ "a_compound_architecture " + "from dm_smart_list "
																																+ "where a_content_type='dm_internal' "
																																+ "order by 1";
 private String m_selected_repository	=	null;
 /**
  * Holds the selected-repository session from onRender until onRenderEnd in the base class, and is
  * null otherwise.
  */
 private IDfSession m_session					=	null;
  protected String getSelectedRepository()
  {
    return m_selected_repository;
  }
  protected void setSelectedRepository(String a_selected_repository)
  {
    m_selected_repository = a_selected_repository;
  }
	protected void initDataGrid()
	{
    // get the grid used to display data
		Datagrid datagrid = (Datagrid) getControl(CONTROL_SAVED_SEARCH_GRID, Datagrid.class);
		datagrid.getDataProvider().setQuery(SELECT);
	}
	protected String getDataGridName()
  {
    return CONTROL_SAVED_SEARCH_GRID;
  }
	protected void initRepositoriesList()
  {
		String docbase = null;
		try
		{
      docbase = getDfSession().getDocbaseName();

      // An unset, blank or no-longer-visible choice becomes the session's repository. For example,
      // a stored "repoA" that is now hidden resolves to the current docbase.
      String selectedRepository = (null == m_selected_repository) ? docbase : m_selected_repository;
      VisibleRepositoryService svce = VisibleRepositoryService.getInstance();
      if (selectedRepository == null || selectedRepository.trim().length() == 0 || (!svce.isRepositoryVisible(selectedRepository)))
  		{
  			selectedRepository = docbase;
  		}

			DataDropDownList reps = (DataDropDownList) getControl(CONTROL_REPOSITORIES, DataDropDownList.class);
  		// Options are the visible repositories, or just the current docbase when none are visible.
  		String array[] = getVisibleRepositories();
  		ArrayResultSet ars = new ArrayResultSet(array, CONTROL_REPOSITORY);
  		reps.getDataProvider().setScrollableResultSet(ars);
  		reps.setValue(selectedRepository);
      m_selected_repository = selectedRepository;
  	}
		catch (DfException ex)
		{
      // If getDocbaseName itself threw, docbase is still null here, so the selection is cleared.
      m_selected_repository = docbase;
      setReturnError("MSG_ERROR_INIT_REPOSITORIES", null, ex);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INIT_REPOSITORIES", ex);
		}
	}

  protected void setSession(IDfSession a_session)
  {
    m_session = a_session;
  }
  protected IDfSession getSession()
  {
    return m_session;
  }

}
