package com.seldevia.webcomponent.navigation.category;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

/**
 * A message saying category functionality is not configured in the current
 * repository.
 * 
 */
public class CategoriesNotEnabled extends Component
{
  /**
   * Message to inform the user that categories are not enabled in the
   * current repository.
   */
  public static final String CONTROL_NOT_ENABLED_INFO = "control_catsNotEnabled_infoMessage";

  /**
   * Control id for the not-enabled message control.
   */
  public static final String CONTROL_CATS_NOT_ENABLED = "control_catsNotEnabled";

  /**
   * Component initialization.
   * 
   * @param args argument list containing all information for the
   * component to initialize itself
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    Label lbl = (Label) getControl(CONTROL_NOT_ENABLED_INFO, Label.class);
    // The message is formatted with the current repository name as its only argument.
    lbl.setLabel(getString("MSG_INFO", new String[]
                           { getCurrentDocbase() }));
  }
}
