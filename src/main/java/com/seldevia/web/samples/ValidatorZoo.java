/*
 * Sample form that seeds two text controls with "1" and "9" and shows two labels: the form's
 * validity flag and the range as "(start-end)". Both labels are rebuilt on init and again on each
 * submit click, so they show the values current at that point.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;

public class ValidatorZoo extends Form
{

  public ValidatorZoo()
  {
  }

  public void onInit(ArgumentList args)
  {
    ((Text)getControl("docbaseIdStart", Text.class)).setValue("1");
    ((Text)getControl("docbaseIdEnd", Text.class)).setValue("9");
    // Runs after the seeding, so on first display the range label reads "(1-9)".
    setIsValidLabel();
    setDocbaseRangeLabel();
  }

  public void onClickSubmit(Button button, ArgumentList args)
  {
    // Rebuilding here makes the labels follow whatever values the submit carried.
    setIsValidLabel();
    setDocbaseRangeLabel();
  }
  
  private void setIsValidLabel()
  {
    Label valid = (Label)getControl("isValid", Label.class);
    StringBuffer buf = new StringBuffer();
    buf.append("Form.getIsValid() = ");
    buf.append(getIsValid());
    valid.setLabel(buf.toString());
  }

  private void setDocbaseRangeLabel()
  {
    Label startL = (Label)getControl("docbaseIdRange", Label.class);
    // Looked up by name only, but the cast expects the Text controls set in onInit.
    Text start = (Text)getControl("docbaseIdStart");
    Text end = (Text)getControl("docbaseIdEnd");
    StringBuffer buf = new StringBuffer();
    buf.append("(");
    buf.append(start.getValue());
    buf.append("-");
    buf.append(end.getValue());
    buf.append(")");
    startL.setLabel(buf.toString());
  }

}
