package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.validation.ValidationProducerHelper.ObjectConfig;

import java.io.PrintWriter;

/**
 * This class encapsulates much of the common work done by subclasses of ITestStepActionValidationProducer.
 */
public abstract class AbstractValidationProducer
    implements ITestStepActionValidationProducer
{
  /**
   * Each producer owns its own helper, so the recorded object IDs and step name are not shared
   * between instances.
   */
  private ValidationProducerHelper m_producerHelper = null;

  public AbstractValidationProducer()
  {
    m_producerHelper = new ValidationProducerHelper();
  }

  // ---------------------------------------------------------------------------
  // BEGIN: ITestStepActionValidationProducer interface methods.
  // ---------------------------------------------------------------------------

  public void setStepName(String stepName)
  {
    m_producerHelper.setStepName(stepName);
  }

  // ---------------------------------------------------------------------------
  // END: ITestStepActionValidationProducer interface methods.
  // ---------------------------------------------------------------------------

  // ---------------------------------------------------------------------------
  // BEGIN: IActionListener interface methods.
  // ---------------------------------------------------------------------------

  public void onPreAction(String actionId, ArgumentList args, Context context, Form form)
  {
    // Only records object ID arguments here; the repository state is never read, so this class
    // cannot detect attribute changes by itself.
    m_producerHelper.saveArgumentInformation(args);
  }

  /**
   * Subclasses emit validation content through the produceTestStepElement overloads rather than
   * from action events.
   */
  public void onPostAction(String actionId, ArgumentList args, Context context, Form form)
  {
    // Do nothing.
  }

  // ---------------------------------------------------------------------------
  // END: IActionListener interface methods.
  // ---------------------------------------------------------------------------

  /**
   * Produces validation configuration content for the objects whose object ID arguments
   * were passed into the onPreAction method during this action.  The attribute, operator, firstOperand, and
   * secondOperand values are passed directly in to construct the validation configuration.
   */
  public void produceTestStepElement(PrintWriter pw, String attribute, String firstOperand,
      IObjectAttributeOperator operator, String secondOperand)
  {
    m_producerHelper.produceTestStepElement(pw, attribute, firstOperand, operator, secondOperand);
  }

  /**
   * Produces validation configuration content for the objects whose object ID arguments
   * were passed into the onPreAction method during this action.  The validation configuration information
   * for each object being validated is passed in via the objConfigs parameter.
   */
  public void produceTestStepElement(PrintWriter pw, ObjectConfig[] objConfigs)
  {
    // Uses the static overload, so the object IDs recorded in onPreAction are ignored and only the
    // given objConfigs are written.
    ValidationProducerHelper.produceTestStepElement(pw, objConfigs, m_producerHelper.getStepName());
  }
}
