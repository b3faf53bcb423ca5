/*
 * Checks that every object passed to a Make Simple action is no longer a virtual document. Each
 * saveInitialState call records its "objectId" argument and passes the same arguments to a
 * ValidatorHelper. validateDocbaseAction loads each recorded object from the session and asserts
 * it is not virtual, then runs the helper's own validation. The successful flag and the return
 * values are not read.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.validation.ValidatorHelper;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Used to validate a Make Simple action.
* 
*/
public class MakeSimpleValidator extends AbstractDocbaseActionValidator
{
	/**
	 * Ids from every saveInitialState call, in call order.
	 */
	private List              m_objectIds;
	/**
	 * Receives the same saveInitialState arguments as this class, so its validate call covers the
	 * same action.
	 */
	private ValidatorHelper	  m_validatorHelper;
	
	public MakeSimpleValidator()
	{
		m_objectIds = new ArrayList();
		m_validatorHelper = new ValidatorHelper();
	}
	
	public void saveInitialState(String actionName, ArgumentList arguments, 
	                        Context context, Form form)
	{
		String objectId = arguments.get("objectId");
		m_objectIds.add(objectId);
		m_validatorHelper.saveInitialState(actionName, arguments, context, form);
	}
	
	public void validateDocbaseAction(IDfSession session, String actionName,
	                                               boolean successful, Map returnValues)
	{
		try
		{
			IDfClientX clientx = DfcUtils.getClientX();
			
			for (Iterator i = m_objectIds.iterator(); i.hasNext();)
			{
				String objectId = (String)i.next();
				IDfSysObject object = (IDfSysObject)session.getObject(clientx.getId(objectId));
				// Each recorded object is checked on its own, so the first one that is still
				// virtual stops the loop with its id in the message.
				TestCase.assertFalse("The document with object id '"+objectId+"' is still a virtual document!", object.isVirtualDocument());
			}
		}
		catch(DfException ex)
		{
			// A repository error while loading any object ends validation here, before the helper
			// runs.
			throw new TestCaseError("Could not determine if the objects were virtual documents");
		}
		
		// The helper runs only after every recorded object has passed the virtual-document check.
		m_validatorHelper.validate();
	}
}
