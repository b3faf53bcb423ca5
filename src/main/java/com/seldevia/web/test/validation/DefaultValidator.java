/*
 * Validates repository objects during test playback by delegating to a ValidatorHelper.
 * saveInitialState captures state before the action runs, and validateAction checks the configured
 * attribute conditions once the action completes.
 */
package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;

import java.util.Map;

public class DefaultValidator
    implements ITestStepActionValidator
{
  private ValidatorHelper m_validatorHelper = null;

  public DefaultValidator()
  {
    // The helper reads the current test case and teststep configuration in its constructor when
    // the driver is in service. That binds this validator to whichever step is current when it is
    // created.
    m_validatorHelper = new ValidatorHelper();
  }

  // ---------------------------------------------------------------------------
  // BEGIN: ITestStepActionValidator interface methods.
  // ---------------------------------------------------------------------------

  public void saveInitialState(String actionId, ArgumentList args, Context context, Form form)
  {
    m_validatorHelper.saveInitialState(actionId, args, context, form);
  }

  public void validateAction(String actionId, boolean asynch, Map extraInfo)
  {
    m_validatorHelper.validate();
  }

  // ---------------------------------------------------------------------------
  // END: ITestStepActionValidator interface methods.
  // ---------------------------------------------------------------------------
}
