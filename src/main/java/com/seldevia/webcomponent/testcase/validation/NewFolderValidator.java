package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;

import java.util.Map;

/**
 * Checks the action by counting every dm_sysobject filed in the starting folder before and after
 * it runs. The count covers objects of any type, not only folders.
 */
public class NewFolderValidator extends AbstractDocbaseActionValidator
{
	private String m_strCurrentFolderId = null;
	/**
	 * Stays -1 until saveInitialState runs. queryFolderCount also returns -1 if the query yields
	 * no row.
	 */
	private int m_nInitFolderCount = -1;

	private static final String ATTRNAME = "foldercount";
	
	/**
	 * Save the initial state.
     *
     * @param strActionName        The name of the action 
     * @param argumentList         The fully-form list of managed object arguments.
     * @param context              The context in which this action is being executed.
	 * @param window               The form the action is started from; must be a Component.
     */
	public void saveInitialState(String strActionName, ArgumentList argumentList, Context context, Form window)
	{
		// A Component is required because the session for the first count comes from it.
		if (!(window instanceof Component))
			throw new IllegalArgumentException("NewFolderValidator.saveInitialState() "
			+ "expects a Component as the fourth argument");
		
		// Must be set before the query, since queryFolderCount builds its DQL from this id.
		m_strCurrentFolderId = argumentList.get("objectId");
		IDfSession session = ((Component) window).getDfSession();
		m_nInitFolderCount = queryFolderCount(session);
	}

	/**
	 * Validate the result of the action.
	 *
	 * @param session              The session used to query the docbase
	 * @param strActionName        The name of the action 
     * @param bSuccess             Whether the adapter thinks the action succeeded 
     * @param results              The map of adapter-reported results
     */
    @Override
    public void validateDocbaseAction(IDfSession session, String strActionName, boolean bSuccess, Map results)
    {
		TestCase.assertTrue("The "+strActionName+" action failed!", bSuccess);
		
		if(results != null)
		{
			String strSuccess = (String)results.get("success");
			int nFolderCount = queryFolderCount(session);
			// A missing "success" entry is taken as a cancel, so the count must equal the saved
			// one. A present entry must parse as true, and the count must then grow by exactly
			// one, e.g. 4 before and 5 after.
			if(strSuccess!=null){
				TestCase.assertTrue("The "+strActionName+" action did not have a successful return!",
			 	Boolean.valueOf(strSuccess).booleanValue());
				TestCase.assertTrue("Folder was not created", nFolderCount == m_nInitFolderCount + 1);
			}
			else{
				TestCase.assertTrue("The folder must not be created if user canceled the operation", 
				nFolderCount == m_nInitFolderCount);
			}
		}
	}

	private int queryFolderCount(IDfSession dfSession)
	{
		IDfClientX clientx = new DfClientX();
		IDfQuery query = clientx.getQuery();

		// If m_strCurrentFolderId is still null, String.valueOf makes the query look for the id
		// text "null".
		int nCount = -1;
		// single quotes are doubled so the id stays inside the DQL string literal
		String strDQL = "select count(*) as " + ATTRNAME + " from dm_sysobject " +
					"where any i_folder_id in ('" + String.valueOf(m_strCurrentFolderId).replace("'", "''") + "')";
		query.setDQL(strDQL);
		try
		{
			IDfCollection collection = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
			try
			{
				if (collection.next())
				{
					nCount = collection.getInt(ATTRNAME);
				}
			}
			finally
			{
				// Closed in finally, so the collection is released even when next() or getInt()
				// throws.
				collection.close();
			}
		}
		catch (DfException e)
		{
			// Wrapping the failure in TestCaseError makes a failed query fail the test instead of
			// returning a count.
			throw new TestCaseError("Query that gets folder count failed.", e);
		}
		return nCount;
	}
}
