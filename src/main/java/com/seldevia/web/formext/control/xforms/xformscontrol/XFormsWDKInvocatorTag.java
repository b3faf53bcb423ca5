package com.seldevia.web.formext.control.xforms.xformscontrol;

/**
 * Tag for the XFormsWDKInvocator control.
 */
public class XFormsWDKInvocatorTag extends XFormsInvocatorTag
{
  /**
   * The tag creates XFormsWDKInvocator controls.
   */
  protected Class getControlClass()
  {
    return XFormsWDKInvocator.class;
  }
}
