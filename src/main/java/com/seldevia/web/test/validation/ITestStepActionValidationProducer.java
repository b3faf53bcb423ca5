package com.seldevia.web.test.validation;

import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;

import java.io.PrintWriter;

/**
 * Interface used to represent a class that is capable of listening to action events
 * to build validation configuration content for a teststep element.
 */
public interface ITestStepActionValidationProducer
    extends IActionListener, IActionCompleteListener
{
  /**
   * Used as the name of the teststep that is produced.
   */
  public void setStepName(String stepName);

  /**
   * Writes nothing when no validation content was collected.
   */
  public void produceValidationConfiguration(PrintWriter pw);
}
