/*
 * Prompt dialog that shows a message with either a text field or a drop-down. The choice depends
 * on the "input" argument, and drop-down options come from the comma-separated "values" argument.
 * getPromptValue reads from whichever control is shown, and PromptInputContainer returns that
 * value.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.StringUtil;

public class PromptInput extends Component
{
  public static final String INPUT_TEXT = "text";
  public static final String INPUT_DROPDOWN = "dropdown";
  private String m_strInput = null;
  private String m_strMessage = null;
  private String m_strValues = null;
  private String[] m_arrValues = null;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // All three arguments may be null; a null input selects text mode.
    this.m_strInput = args.get("input");
    this.m_strMessage = args.get("message");
    this.m_strValues = args.get("values");
    initControls();
  }

  protected void initDropDownList()
  {
    // Adds no options in text mode or when no values were passed.
    if ((!isPromptDropDown()) || (this.m_strValues == null))
      return;
    DropDownList dropDownList = (DropDownList)getControl("promptvaluedropdown", DropDownList.class);
    dropDownList.setMutable(true);
    // For example, "A,B,C" gives three options, each using the same string as value and label.
    this.m_arrValues = StringUtil.split(this.m_strValues, ",");
    for (int i = 0; i < this.m_arrValues.length; i++)
    {
      Option option = new Option();
      option.setValue(this.m_arrValues[i]);
      option.setLabel(this.m_arrValues[i]);
      dropDownList.addOption(option);
    }
  }

  protected void initLabel()
  {
    Label label = (Label)getControl("message", Label.class);
    label.setLabel(this.m_strMessage);
  }

  /**
   * Exactly one of the two panels is visible, matching the mode used by getPromptValue.
   */
  protected void initPanels()
  {
    Panel dropDownPanel = (Panel)getControl("dropdownpanel", Panel.class);
    Panel textPanel = (Panel)getControl("textpanel", Panel.class);
    if (isPromptDropDown())
    {
      dropDownPanel.setVisible(true);
      textPanel.setVisible(false);
    }
    else
    {
      dropDownPanel.setVisible(false);
      textPanel.setVisible(true);
    }
  }

  protected void initControls()
  {
    initLabel();
    initPanels();
    initDropDownList();
  }

  /**
   * Only the text value is trimmed. A drop-down value is returned as selected, and either may be
   * null.
   */
  public String getPromptValue()
  {
    String value = null;
    if (isPromptDropDown())
    {
      DropDownList dropDownList = (DropDownList)getControl("promptvaluedropdown", DropDownList.class);
      value = dropDownList.getValue();
    }
    else
    {
      Text text = (Text)getControl("textvalue", Text.class);
      value = text.getValue();
      if (value != null)
        value = value.trim();
    }
    return value;
  }

  /**
   * Any input other than "dropdown", including null, means text mode.
   */
  private boolean isPromptDropDown()
  {
    return "dropdown".equals(this.m_strInput);
  }
}
