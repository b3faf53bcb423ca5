package com.seldevia.web.formext.control.xforms.xformscontrol;

/**
 * Control for task comments. Adds nothing to XFormsControl.
 */
public class XFormsTaskComments extends XFormsControl {
}
