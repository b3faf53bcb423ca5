package com.seldevia.webcomponent.admin.user;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This is the UserStateValueFormatterTag class.
 * This value formatter tag class is a simple value formatter that will display
 * the user's state based on a numeric value.
 */
public class UserStateValueFormatterTag extends ValueFormatterTag {

  /**
   * Tells the tag framework to create a UserStateValueFormatter control for this tag.
   */
  protected Class getControlClass() {
    return com.seldevia.webcomponent.admin.user.UserStateValueFormatter.class;
  }
}
