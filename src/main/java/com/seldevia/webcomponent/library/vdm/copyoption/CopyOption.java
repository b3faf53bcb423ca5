/*
 * Asks how a virtual document should be copied and hands the answer back to the caller as an
 * integer code. onInit puts the objectName argument into the prompt label and preselects the
 * copy-descendants radio. onCommitChanges maps the checked radio to a code and a preference label:
 * root only is 0, reference descendants is 1 and copy descendants is 2. It saves the label under
 * vdm.copy.preference when the checkbox is ticked, then appends the code to a list stored under
 * selectedCopyPreference.
 */
package com.seldevia.webcomponent.library.vdm.copyoption;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.PreferenceService;

import java.util.ArrayList;

/**
 * Dialog that prompts users for Copy options.
 */
public class CopyOption extends Component
{
    public static final String COPY_PREFERENCE_RETURN = "selectedCopyPreference";
    public static final String CONTROL_VDM_COPY_PROMPT = "vdmCopyPrompt";
    public static final String CONTROL_VDM_COPY_ROOT_ONLY = "vdmCopyRootOnly";
    public static final String CONTROL_VDM_COPY_DESCENDENTS = "vdmCopyRootAndDescendents";
    public static final String CONTROL_VDM_COPY_REFERENCE_DESCENDENTS = "vdmCopyRootAndReferenceDescendents";
    public static final String CONTROL_VDM_PROMPT_PREFERENCE = "vdmCopyPromptPreference";

    public CopyOption()
    {
        super();
    }

    public void onInit(final ArgumentList list)
    {
        String objectName = list.get("objectName");
        Object[] msgArgs = {objectName};
        String promptLabel = getNlsClass().getString("MSG_COPY_PROMPT", msgArgs, LocaleService.getLocale());
        Label label = (Label)getControl(CONTROL_VDM_COPY_PROMPT, Label.class);
        label.setLabel(promptLabel);
        ((Radio)getControl(CONTROL_VDM_COPY_DESCENDENTS, Radio.class)).setValue(true);
    }

    /**
     * Reports that cancelling changes is not allowed for this prompt.
     */
    public boolean canCancelChanges()
    {
        return false;
    }

    public boolean onCommitChanges()
    {
        // Starts at 2, the copy-descendants code, which matches the radio preselected in onInit.
        int returnValue = 2;
        String preferenceValue = null;
        boolean checked;
        Radio radio;
        
        radio = (Radio)getControl(CONTROL_VDM_COPY_ROOT_ONLY, Radio.class);
        checked = radio.getValue();
        if (checked)
        {
            preferenceValue = "Root";
            returnValue = 0;
        }
        
        radio = (Radio)getControl(CONTROL_VDM_COPY_DESCENDENTS, Radio.class);
        checked = radio.getValue();
        if (checked)
        {
            preferenceValue = "Copy";
            returnValue = 2;
        }

        // The radios are read in order, and a later checked radio overwrites both the code and the
        // label set by an earlier one.
        radio = (Radio)getControl(CONTROL_VDM_COPY_REFERENCE_DESCENDENTS, Radio.class);
        checked = radio.getValue();
        if (checked)
        {
            preferenceValue = "Reference";
            returnValue = 1;
        }
        
        Checkbox checkbox = (Checkbox)getControl(CONTROL_VDM_PROMPT_PREFERENCE, Checkbox.class);
        checked = checkbox.getValue();
        if (checked)
        {
            PreferenceService.getPreferenceStore().writeString("vdm.copy.preference", preferenceValue);
        }

        // Each commit appends one code to any list already stored rather than replacing it. A
        // commit answering root only and then one answering reference leave [0, 1].
        ArrayList list = (ArrayList)getReturnValue(COPY_PREFERENCE_RETURN);
        if(list == null)
        {
            list = new ArrayList(1);
        }
        list.add(Integer.valueOf(returnValue));
        this.setReturnValue(COPY_PREFERENCE_RETURN, list);
        return true;
    }
}
