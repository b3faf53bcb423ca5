/*
 * Checks a new-cabinet action by comparing repository cabinet counts. saveInitialState counts
 * cabinets through the form's own session before the action, and validateDocbaseAction counts
 * again with the given session. When the return values carry a "success" entry it must read true;
 * without one, the count must be unchanged. saveInitialState must run first, or the stored count
 * stays -1 and the unchanged-count check fails against any real count.
 */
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
 * Used to validate a NewCabinet action.
 * 
 */
public class NewCabinetValidator extends AbstractDocbaseActionValidator
{
    /**
     * Cabinet count before the action; -1 until saveInitialState has run.
     */
    private int m_nInitCabinetCount = -1;

    /**
     * Records the number of cabinets before the action.
     */
    public void saveInitialState(String actionName, ArgumentList args,
                        Context context, Form form)
    {
        if (!(form instanceof Component))
        {
            throw new IllegalArgumentException("NewCabinetValidator.saveInitialState() expects a Component as the fourth argument");
        }
        
        Component component = (Component)form;
        // Uses the component's session because no session is passed to saveInitialState.
        m_nInitCabinetCount = queryCabinetCount(component.getDfSession());
    }
    
    public void validateDocbaseAction(IDfSession session, String actionName,
                                                   boolean successful, Map returnValues)
    {
        // With null return values this is the only check made.
        TestCase.assertTrue("The " + actionName + " action failed!", successful);

        if (returnValues != null)
        {
            String strSuccess = (String) returnValues.get("success");
                
            // The count is queried even when the "success" branch below does not compare it.
            int nCabinetCount = queryCabinetCount(session);
            
            if (strSuccess != null)
            {
                // Only "true", ignoring case, passes; the new count is not compared in this
                // branch.
                TestCase.assertTrue("The " + actionName + " action did not have a successful return!", Boolean.valueOf(strSuccess).booleanValue());
            }
            else
            {
	            // Example: 12 cabinets before and 12 after passes; 13 after fails.
	            TestCase.assertTrue("A cabinet was created although the user cancelled the new cabinet action.", nCabinetCount == m_nInitCabinetCount);
            }
        }
    }
    
    /**
     * Runs a count query over dm_cabinet and returns the single "cabcount" value.
     */
    private int queryCabinetCount(IDfSession session)
    {
        IDfClientX clientx            = new DfClientX();    
	    IDfQuery qry = clientx.getQuery();
	    // Stays -1 when the query returns no row.
	    int nCabinetCount = -1;

	    //count the cabinets
	    qry.setDQL("select count(*) as cabcount from dm_cabinet");
	    try
		{
	        IDfCollection col = qry.execute(session, IDfQuery.DF_READ_QUERY);
	        try
	        {
 				if (col.next())
			    {
				    nCabinetCount = col.getInt("cabcount");
			    }
			}
			finally
			{
			    // Closed in finally, so the collection is released even if reading the count
			    // throws.
			    col.close();
			}
			
		}
		catch (DfException ex)
		{
		    // Any query error ends the test step rather than returning -1.
		    throw new TestCaseError("Query that gets cabinet count failed.", ex);
		}
        
	    return nCabinetCount;
    }
}
