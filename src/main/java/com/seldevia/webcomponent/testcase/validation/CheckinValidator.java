/*
 * Verifies a check-in test step. saveInitialState passes the arguments to a ValidatorHelper and
 * records each object id. For each id, validateDocbaseAction checks the lock on the original
 * object and, on a reported success, compares the new version's labels, formats and subscription
 * against values in the result map. It then tells the helper which object holds each id's end
 * values and runs the helper's validation. Nothing is checked when the result map is null.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.validation.ValidatorHelper;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public class CheckinValidator extends AbstractDocbaseActionValidator
{
  private List         m_objectIds      = new ArrayList();
  private ValidatorHelper m_validatorHelper = null;
  
  public CheckinValidator()
  {
    m_validatorHelper = new ValidatorHelper();
  }

  public void saveInitialState(String action, ArgumentList argList, Context context, Form form)
  {
    m_validatorHelper.saveInitialState(action, argList, context, form);
    String objectId = argList.get("objectId");
    m_objectIds.add(objectId);
  }

  public void validateDocbaseAction(IDfSession session, String action, boolean succeeded, Map returnMap)
  {
    if (returnMap != null)
    {
      String successStr = (String) returnMap.get("success");
      try
      {
        IDfClientX clientX = DfcUtils.getClientX();
        // Maps each original object id to the id of the version the check-in created. It is read
        // only in the success branch.
        Map returnObjectIds = CheckinContainer.retrieveReturnObjectIds(returnMap);
        for (Iterator idIter = m_objectIds.iterator(); idIter.hasNext();)
        {
          String objectId = (String) idIter.next();
          // The original object is fetched for every id, whichever branch follows.
          IDfSysObject sysObj = (IDfSysObject) session.getObject(clientX.getId(objectId));
          String lockOwner = sysObj.getLockOwner();
          String newObjectId;
          if (successStr != null)
          {
            // Any non-null "success" leads here, and the assertion then requires the text to parse
            // as true, ignoring case.
            TestCase.assertTrue("The " + action + " action did not have a successful return!", new Boolean(successStr).booleanValue());
            boolean isNotCheckedOut = (lockOwner == null || lockOwner.length() == 0);
            TestCase.assertTrue("The document with object id '" + objectId + "' is still checked out.", isNotCheckedOut);

            newObjectId = (String)returnObjectIds.get(objectId);
            String versionLabel = (String)returnMap.get("newversionLabel");
            IDfSysObject sysObj2 = (IDfSysObject) session.getObject(new DfId(newObjectId));
            // Labels are joined with commas in stored order, so for labels 1.1 and CURRENT the
            // expected "newversionLabel" must be exactly "1.1,CURRENT".
            if (versionLabel != null)
              TestCase.assertEquals("New Vesion does not match", versionLabel, 
                                   sysObj2.getAllRepeatingStrings("r_version_label", ","));
            String format = (String)returnMap.get("newFormat");
            String oldFormat = (String)returnMap.get("oldFormat");         
            // "oldFormat" is compared with the original object and "newFormat" with the new
            // version. Each check is skipped when its key is absent.
            if (oldFormat != null)
              TestCase.assertEquals("Old Format does not match", oldFormat,sysObj.getFormat().getName());
            if (format != null)
              TestCase.assertEquals("New Format does not match", format,sysObj2.getFormat().getName());
            String subscribeFlag = (String)returnMap.get("subscribeFlag");               
            // Only the exact lower-case text "true" triggers the subscription check.
            if (subscribeFlag != null && subscribeFlag.equals("true"))
            {
              IDfCollection results2 = null;
              try
              {
                String currentUser = session.getLoginUserName(); 
                StringBuffer query = new  StringBuffer();
                // Counts subscription relations whose parent is the new version, joined with the
                // login user. Quotes in the user name and the id are doubled to keep them inside
                // the DQL literals.
                query.append("select count(*) from dm_user u, dm_relation r where r.relation_name='dm_subscription' and u.user_name='");
                query.append(String.valueOf(currentUser).replace("'", "''"));
                query.append("' and r.parent_id='");
                query.append(String.valueOf(newObjectId).replace("'", "''"));
                query.append("'");
                IDfQuery dfQuery = new DfQuery();
                dfQuery.setDQL(query.toString());
                results2 = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);               
                // count(*) always returns one row, so the count value itself is checked.
                TestCase.assertTrue("Document is not subscribed to user subscriptions list", results2.next() && results2.getValueAt(0).asInteger() > 0);
              }
              catch (DfException e)
              {
                // A failure of the subscription query gets its own TestCaseError message, separate
                // from the outer lock-check error.
                throw new TestCaseError("Could not determine if the document is subscribed by current user.", e);
              }
              finally
              {
                if(results2 != null)
                {
                  results2.close();
                }
              }
              
            }
          }
          else
          {
            boolean isCheckedOut = (lockOwner != null && lockOwner.length() > 0);
            TestCase.assertTrue("The document with object id '" + objectId + "' is not checked out.", isCheckedOut);
            // Without a success value no new version is expected, so end values are read from the
            // original object.
            newObjectId = objectId;
          }          
          //
          // On success the end values come from the newly created version,
          // otherwise from the original object.
          // 
          m_validatorHelper.setEndObjectIdForValidation(objectId, newObjectId);
        }
        // Runs once, after every id has been mapped, and only when a result map was given.
        m_validatorHelper.validate();
      }
      catch (DfException e)
      {
        // Repository errors from any fetch or lookup in the loop end the step as a TestCaseError
        // with the DfException as its cause.
        throw new TestCaseError("Could not determine if the document is still checked out.", e);
      }
    }
  }

  
}
