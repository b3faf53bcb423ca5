/*
 * Reads the report name the user typed into this component's text control, which is looked up by
 * the OBJECT_NAME_TEXT_CONTROL_NAME constant.
 */
package com.seldevia.webcomponent.library.workflow.savereport;

import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;

public class SaveReportName extends Component 
{
    // control name constants
    public static final String OBJECT_NAME_TEXT_CONTROL_NAME = "__OBJECT_NAME_TEXT_CONTROL_NAME";

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    public SaveReportName()
    {
    }   //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // Gets the object name the user has entered
    //---------------------------------------------------------------------------------------------
    public String getObjectName()
    {
        // The cast assumes the control registered under this name is a Text; its value is returned
        // as entered, with no trimming or checks.
        Text textControl = (Text)getControl(SaveReportName.OBJECT_NAME_TEXT_CONTROL_NAME, Text.class);
        return textControl.getValue();
    }   //--------------------------------------------------------------------------------------------
}
