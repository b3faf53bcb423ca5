/*
 * Supplies FolderSelectionValidator as the control class for the base validator tag, through the
 * getControlClass override.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.control.validator.BaseValidatorTag;

public class FolderSelectionValidatorTag extends BaseValidatorTag
{

  public FolderSelectionValidatorTag()
  {
  }

  protected Class getControlClass()
  {
    return com.seldevia.web.formext.control.validator.FolderSelectionValidator.class;
  }
}
