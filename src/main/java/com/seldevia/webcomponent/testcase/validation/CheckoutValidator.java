/*
 * Verifies a check-out test step. saveInitialState records each object id and forwards the
 * arguments to a ValidatorHelper. validateDocbaseAction, given a session by the base class, reads
 * each object's lock owner and checks it against the "success" result. It then always runs the
 * helper's validation.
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
 * @exclude
 */
public class CheckoutValidator extends AbstractDocbaseActionValidator
{
  private List m_objectIds = new ArrayList();
  private ValidatorHelper m_validatorHelper = null;
  
  /**
   * Constructor.
   */
  public CheckoutValidator()
  {
    m_validatorHelper  = new ValidatorHelper();
  }
  
  public void saveInitialState(String action, ArgumentList argList, Context context, Form form)
  {
    // Ids accumulate across calls, so every object from every saved step is checked later.
    String objectId = argList.get("objectId");
    m_objectIds.add(objectId);
    m_validatorHelper.saveInitialState(action, argList, context, form);
  }

  /**
   * If the success value is set as null, then that should mean there
   * was an exception. So the object should not be checked out. Otherwise
   * if the success is set to something else, the function should be 
   * checked out.
   * @param action
   * @param succeeded
   * @param results
   */
  public void validateDocbaseAction(IDfSession session, String action, boolean succeeded, Map results)
  {
    // A null result map skips the per-object checks, but the helper validation at the end still
    // runs.
    if(results != null)
    {
      String successStr = (String) results.get("success");
      try
      {
        IDfClientX clientX = DfcUtils.getClientX();
        for (Iterator idIter = m_objectIds.iterator(); idIter.hasNext();)
        {
          String objectId = (String) idIter.next();
          IDfSysObject sysObj = (IDfSysObject) session.getObject(clientX.getId(objectId));
          String lockOwner = sysObj.getLockOwner();
          // The lock owner is compared with this session's login user, so the check passes only
          // when that same user holds the lock.
          String currentUser = session.getLoginUserName();
          if (successStr != null)
          {
            // A non-null "success" must parse as true, ignoring case. The object must then be
            // locked by the current user and have a lock machine recorded.
            TestCase.assertTrue("The " + action + " action did not have a successful return!", new Boolean(successStr).booleanValue());
            boolean isCheckedOut = (lockOwner != null && lockOwner.length() > 0);
            TestCase.assertTrue("The document with object id '" + objectId + "' is not checked out.", isCheckedOut);
            TestCase.assertTrue("The document is not checked out by the currently logged in user.", lockOwner.equals(currentUser));
            TestCase.assertTrue("Name of the client machine is not set where the object was locked", sysObj.getLockMachine() != null);
          }
          else
          {
            // With no "success" value, the lock owner must be null or the empty string.
            boolean isNotCheckedOut = (lockOwner == null || lockOwner.length() == 0);
            TestCase.assertTrue("The document with object id '" + objectId + "' is checked out.", isNotCheckedOut); 
          }
        }
      }
      catch(DfException e)
      {
        // A failed object fetch or attribute read ends the step as a TestCaseError with the
        // DfException as its cause.
        throw new TestCaseError("Could not determine if the document is still checked out.", e);
      }
    }
    // Reached whether or not a result map was given, so helper validation runs for every check-out
    // step.
    m_validatorHelper.validate();
  }
}
