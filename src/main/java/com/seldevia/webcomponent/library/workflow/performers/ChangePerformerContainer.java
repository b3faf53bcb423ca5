/*
 * A combo container that hosts a ChangePerformer. It initialises every contained component on
 * start, forwards locator requests to the current one and closes when the performer reports
 * completion.
 */
package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.ComboContainer;

public class ChangePerformerContainer extends ComboContainer
{
  /***************************************************************************
   * Framework implementation
   **************************************************************************/

  /**
   * onInit method
   *
   * @param args ArgumentList
   */
  @Override
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // Runs after super.onInit, so the contained components exist before they are initialised.
    initAllComponents();
  }

  /***************************************************************************
   * Callbacks
   **************************************************************************/

  public void onInvokeLocator(Control component, ArgumentList args)
  {
    // The current contained component must be a ChangePerformer, or this cast fails.
    ChangePerformer performer = (ChangePerformer) getContainedComponent();
    performer.onInvokeLocator(component, args);
  }

  public void onComplete(Control component, ArgumentList args)
  {
    // The args are ignored; completion simply returns from this container.
    setComponentReturn();
  }

  /***************************************************************************
   * Helper functions
   **************************************************************************/

  protected void initAllComponents()
  {
    for (int i = 0; i < getComponentCount(); i++)
    {
      // Each component is made current before it is initialised; after the loop the last one stays
      // current.
      setCurrentComponent(i);
      initCurrentComponent();
    }
  }
}
