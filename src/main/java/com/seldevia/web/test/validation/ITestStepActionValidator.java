package com.seldevia.web.test.validation;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.Context;

import java.util.Map;

/**
 * Interface used to represent a class that is capable of validating a teststep's
 * objectstate validation configuration.  Instances of this interface will typically
 * be used to both store the initial state of repository objects related to an action
 * during pre-action events and validate the end state of those repository objects
 * during action-complete events.
 */
public interface ITestStepActionValidator
{
  /**
   * Called before the action runs, so the repository objects are read before they change.
   */
  public void saveInitialState(String actionId, ArgumentList args, Context context, Form form);

  /**
   * Called after the action completes and compares the repository state at that point against the
   * saved state.
   */
  public void validateAction(String actionId, boolean asynch, Map extraInfo);
}
