/*
 * OK handler for the prompt dialog that returns the contained PromptInput's value under
 * returnPromptValue. The value is returned only after both commit checks pass.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;

public class PromptInputContainer extends DialogContainer
{
  public static final String PROMPT_VALUE_RETURN = "returnPromptValue";

  public void onOk(Control control, ArgumentList args)
  {
    if ((!canCommitChanges()) || (!onCommitChanges()))
      return;
    setReturnValue("returnPromptValue", ((PromptInput)getContainedComponent()).getPromptValue());
    setComponentReturn();
  }
}
