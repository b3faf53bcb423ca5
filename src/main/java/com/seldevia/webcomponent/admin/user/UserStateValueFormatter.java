package com.seldevia.webcomponent.admin.user;

import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * This is the UserStateValueFormatter class.
 * This class is a simple value formatter that will display the user's state based on a numeric
 * value.
 */

public class UserStateValueFormatter extends ValueFormatter
{

  /**
   * Constructor.
   *
   */
  public UserStateValueFormatter()
  {
  }

  /**
   * Returns the user state based on a numeric value.
   * @param value The value of the state
   *
   * @return String The state message.
   */
  public String format(String value)
  {
    // The default "&nbsp;" keeps an empty table cell visible in HTML. It is also returned for
    // blank input, unparseable input, and any number other than 0 or 1.
    String state = "&nbsp;";
    if(value == null || value.length() == 0)
      state = "&nbsp;";
    else
      try
      {
        double dblValue;
        // Parsing as a double means "1", "1.0" and "1e0" all map to inactive, and "0" or "0.0"
        // maps to active.
        dblValue = Double.parseDouble(value);
        if(dblValue == 1.0D)
          state = getForm().getString("MSG_STATE_INACTIVE");
        else if(dblValue == 0.0D)
          state = getForm().getString("MSG_STATE_ACTIVE");
      }
      catch(NumberFormatException nfe) { }
    return state;
  }

}
