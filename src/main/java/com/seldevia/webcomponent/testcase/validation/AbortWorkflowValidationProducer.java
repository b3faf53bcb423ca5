/*
 * Builds the expected-result configuration for an abort-workflow test step. onPreAction hands the
 * action arguments to a ValidationProducerHelper, which later supplies the object ids to look up.
 * onComplete reads the "success" entry of the result map and tries to fetch each recorded workflow
 * through the HTTP-bound session manager, setting the two flags. produceValidationConfiguration
 * only reads those flags, so its output is meaningful only after onComplete has run.
 */
package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.validation.AbstractValidationProducer;
import com.seldevia.web.test.validation.ObjectAttributeEqualOperator;
import com.seldevia.web.test.validation.ValidationProducerHelper;
import com.seldevia.web.util.DfcUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * @exclude
 */
public class AbortWorkflowValidationProducer 
  extends AbstractValidationProducer
{
  /**
   * Starts true and can only become false. One id that the repository reports as not found is
   * enough to suppress all validation output. With no recorded ids it stays true.
   */
  private boolean m_workflowExists    = true;            
  /**
   * Set only when the result map holds a "success" string that Boolean.valueOf reads as true,
   * ignoring case, so "TRUE" counts. A null map, a missing key or any other text leaves it false.
   */
  private boolean m_userClickedOk     = false;

  private static final String WF_RUNTIME_STATE = "r_runtime_state";
 
  private ValidationProducerHelper m_producerHelper = new ValidationProducerHelper();

  public void onPreAction(String action, ArgumentList argList, Context context, Form form)
  {
     // Must run before onComplete, which iterates over the ids the helper keeps from these
     // arguments.
     m_producerHelper.saveArgumentInformation(argList);
  }
  
  /**
   * Check for success and look up each recorded workflow object.
   * If the workflow id is not found, mark workflow does not exist.
   * @param action
   * @param succeeded
   * @param results
   */
  public void onComplete(String action, boolean succeeded, Map results)
  {
    String successStr = null; 
    IDfWorkflow newWF = null;
    
    if (results != null)
    {
      successStr = (String) results.get("success");
    }
    
    if (successStr != null && Boolean.valueOf(successStr).booleanValue())
    {
      m_userClickedOk = true;
    }
    
    Iterator workflowEnum = m_producerHelper.getObjectIdsToRecord();
    IDfSession session = null;
    IDfClientX clientX = DfcUtils.getClientX();
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    
    // Each id is looked up with its own session, opened on the repository named by the id itself,
    // so ids from different repositories are handled in one pass.
    while (workflowEnum.hasNext())
    {
      String objectId = (String) workflowEnum.next();
      
      // Skip missing, malformed and null object ids
      if ((objectId == null) || (objectId.length() != 16) || (objectId.equals("0000000000000000")))
        continue;
      
      // Get the actual workflow object

      session = null;
      newWF = null;
      String docbase = null;
    
      try
      {
        IDfClient client = clientX.getLocalClient();
        IDfId id = clientX.getId(objectId);
        docbase = client.getDocbaseNameFromId(id);
        session = sessionManager.getSession(docbase);
        newWF = (IDfWorkflow) session.getObject(id);
      }
      catch(DfIdNotFoundException ignore)
      {
        // A not-found id is taken to mean the workflow is gone, and the loop moves on to the next
        // id instead of failing.
        m_workflowExists = false;
      }
      catch(DfException e )
      {
        // Any other repository error stops the whole run as an unchecked exception, with the
        // DfException as its cause.
        throw new WrapperRuntimeException("Error occurred while getting a workflow object for test validation", e);
      }
      finally
      {
        // Runs on success and on both failures, so every session obtained in a pass is released
        // before the next id. The session is reset to null at the top of each pass, so an earlier
        // session is never released twice.
        if (session != null)
          sessionManager.release(session);
      }
    }
  }

  /**
   * If the workflow still exists, write the expected runtime state: aborted (4)
   * when the user clicked OK, otherwise unchanged from the initial value.
   */
  public void produceValidationConfiguration(PrintWriter writer)
  {
    if (m_workflowExists)
    {
      ObjectAttributeEqualOperator operator = new ObjectAttributeEqualOperator();
      
      // When OK was not confirmed, the expected rule is that the end value equals the initial
      // value, meaning the runtime state must not change.
      if (m_userClickedOk)
        m_producerHelper.produceTestStepElement(writer, WF_RUNTIME_STATE, "<endvalue/>", operator, "4");
      else
        m_producerHelper.produceTestStepElement(writer, WF_RUNTIME_STATE, "<initialvalue/>", operator, "<endvalue/>");
    }
  }  
}
