/*
 * Template for validators that check repository state after a test-step action. validateAction
 * asserts that the action succeeded, opens a session on the current docbase, passes it to the
 * subclass hook, and always releases it afterwards.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.validation.ITestStepActionValidator;

import java.util.Map;

/**
 * @exclude
 */
public abstract class AbstractDocbaseActionValidator implements ITestStepActionValidator
{
  public abstract void validateDocbaseAction(IDfSession session, String action, boolean succeeded, Map results);
  
  public void validateAction(String action, boolean succeeded, Map results)
  {
    TestCase.assertTrue("The " + action + " action failed!", succeeded);

    IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
    String docbase = SessionManagerHttpBinding.getCurrentDocbase();
    IDfSession session = null;
    
    try
    {
      // With no current docbase the hook is still called, but it receives a null session.
      if(docbase != null)
        session = sm.getSession(docbase);
      validateDocbaseAction(session, action, succeeded, results);
    }
    catch(DfException e)
    {
      // A DfException from getting the session or from the hook becomes a TestCaseError with an
      // empty message and the original exception as its cause.
      throw new TestCaseError("", e);
    }
    finally
    {
      if(session != null)
        sm.release(session);
    }
    
  }

}
