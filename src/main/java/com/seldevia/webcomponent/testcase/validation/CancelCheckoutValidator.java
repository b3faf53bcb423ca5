/*
 * Verifies a cancel-checkout test step against the repository. saveInitialState records each
 * object id, notes which ones carry the "_NEW_" version label, and forwards the arguments to a
 * ValidatorHelper. validateDocbaseAction, run later with a session from the base class, checks the
 * lock state of each id. Ids marked new are checked by query rather than fetched. Their presence
 * also suppresses the helper's own validation.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.validation.ValidatorHelper;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @exclude
 */
public class CancelCheckoutValidator extends AbstractDocbaseActionValidator
{
  private List m_objectIds = new ArrayList();
  /**
   * Always a subset of m_objectIds. Because it is a set, an id saved twice appears twice in the
   * list but once here.
   */
  private Set  m_newObjectIds = new HashSet(); // Keep track of the new (labelled _NEW_) objects
  private ValidatorHelper m_validatorHelper = null;

  public CancelCheckoutValidator()
  {
    m_validatorHelper = new ValidatorHelper();
  }
  
  public void saveInitialState(String action, ArgumentList argList, Context context, Form form)
  {
    String objectId = argList.get("objectId");
    m_objectIds.add(objectId);

    // Only a Component form provides a session for reading labels. For any other form, no id is
    // ever marked new.
    if(form instanceof Component)
    {
      try
      {
        // An object that is not a sysobject is recorded in the list but never marked new.
        IDfPersistentObject fetchedObject = ((Component)form).getDfSession().getObject(DfcUtils.getClientX().getId(objectId));
        if(fetchedObject instanceof IDfSysObject)
        {
          IDfSysObject sysObj = (IDfSysObject)fetchedObject;
          int versionCount = sysObj.getVersionLabelCount();
          for(int i=0; i<versionCount; i++)
          {
            if(sysObj.getVersionLabel(i).equals("_NEW_"))
            {
              // Mark this as a new object
              m_newObjectIds.add(objectId);
              // One matching label is enough, so the remaining labels are not scanned.
              break;
            }
          }
        }
      }
      catch(DfException e)
      {
        // Lookup failures abort setup as a TestCaseError with the DfException as its cause.
        throw new TestCaseError("Unable to retrieve information needed for cancel check out validation", e);
      }
    }

    // Runs after the label check, so the helper receives the same arguments whether or not labels
    // were read.
    m_validatorHelper.saveInitialState(action, argList, context, form);
  }

  /**
   * If success is true, then we verify that the file was properly canceled. 
   * If success is false, it should still be checked out by the current user.
   * @param action
   * @param succeeded
   * @param results
   */
  public void validateDocbaseAction(IDfSession session, String action, boolean succeeded, Map results)
  {
    // With a null result map no id is checked at all, and only the helper validation below may
    // still run.
    if(results != null)
    {
      String successStr = (String) results.get("success");
      try
      {
        String lockOwner = null;
        IDfClientX clientX = DfcUtils.getClientX();
        for(Iterator idIter = m_objectIds.iterator(); idIter.hasNext();)
        {
          String objectId = (String)idIter.next();

          if(m_newObjectIds.contains(objectId))
          {
            // A successful cancel deletes a new object, so query instead of fetching it
            IDfQuery query = clientX.getQuery();
            // Single quotes in the id are doubled so the id stays inside the DQL string literal;
            // for example, a'b becomes a''b.
            query.setDQL("select r_object_id, r_lock_owner from dm_sysobject where r_object_id='" + String.valueOf(objectId).replace("'", "''") + "'");
          
            IDfCollection results2 = null;
            try
            {
              results2 = query.execute(session, IDfQuery.DF_READ_QUERY);
            
              // For new objects, any non-null "success" value, even "false", means the row must be
              // gone.
              if(successStr != null)
              {              
                TestCase.assertFalse("The new object was not deleted as part of the cancel check out operation!", results2.next());
              }
              else
              {
                // Without a "success" value, the row must still exist and its lock owner must be
                // non-empty.
                TestCase.assertTrue("The new object was  deleted as part of the cancel check out operation!", results2.next());
                IDfTypedObject resultObj = results2.getTypedObject();
                lockOwner = resultObj.getString("r_lock_owner");
                boolean isCheckedOut = (lockOwner != null && lockOwner.length() > 0); 
                TestCase.assertTrue("The document with object id '" + objectId + "' is not checked out.", isCheckedOut);
              }  
            }
            finally
            {
              // The collection is closed even when an assertion or the query fails.
              if(results2 != null)
                results2.close();
            }
            
          }
          else
          {          
            IDfSysObject sysObj = (IDfSysObject)session.getObject(clientX.getId(objectId));
            lockOwner = sysObj.getLockOwner();
            // For existing objects, the "success" text must parse as true and the lock owner must
            // then be null or empty. With no value, the lock owner must be non-empty.
            if(successStr != null)
            {              
              TestCase.assertTrue("The " + action + " action did not have a successful return!", new Boolean(successStr).booleanValue());
              boolean isNotCheckedOut = (lockOwner == null || lockOwner.length() == 0); 
              TestCase.assertTrue("The document with object id '" + objectId + "' is still checked out.", isNotCheckedOut);
            }
            else
            {
              boolean isCheckedOut = (lockOwner != null && lockOwner.length() > 0); 
              TestCase.assertTrue("The document with object id '" + objectId + "' is not checked out.", isCheckedOut);    
            }
          }
        }
      }
      catch(DfException e)
      {
        throw new TestCaseError("Could not determine if the document is still checked out.", e);
      }
    }

    // Helper validation runs only when no saved id was marked new, whether or not a result map was
    // given.
    if (m_newObjectIds.size() == 0)
    {
      m_validatorHelper.validate();
    }
  }

}
