package com.seldevia.web.test;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.clientevent.ClientEvent;

/**
 * Step that decides per component whether it applies and which client events to send. Rendering
 * verification does nothing unless overridden.
 */
public abstract class ComponentTestStep extends TestStep
{
  public ComponentTestStep(ComponentTestCase ctc)
  {
    super(ctc);
  }

  public ComponentTestStep()
  {
  }

  public final ComponentTestCase getComponentTestCase()
  {
    return (ComponentTestCase)super.getTestCase();
  }

  public void verifyInitialRendering(Component component)
  {
  }

  public abstract boolean isApplicable(Component paramComponent);

  public abstract ClientEvent[] getClientEvents(Component paramComponent);
}
