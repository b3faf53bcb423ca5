package com.seldevia.webcomponent.library.checkout;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

/**
 * Dialog body showing a caller-supplied message and an always-continue checkbox.
 */
public class CheckoutByOther extends Component
{
  public static final String CONTROL_ALWAYS_CONTINUE = "always_continue";

  public static final String CONTROL_MESSAGE = "message";

  private String m_strMsg = null;

  /**
   * Initializes the component.
   * This method is invoked at the very beginning of the component's life cycle.
   *
   * @param args The initialization arguments.
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // Read before initControls, which copies this message into the label.
    m_strMsg = args.get(CONTROL_MESSAGE);
    initControls();
  }

  protected void initControls()
  {
    ((Label)getControl(CONTROL_MESSAGE, Label.class)).setLabel(m_strMsg);
  }

  public boolean getAlwaysContinue()
  {
    // Read by the container only after a successful commit.
    return ((Checkbox)getControl(CONTROL_ALWAYS_CONTINUE, Checkbox.class)).getValue();
  }
}
