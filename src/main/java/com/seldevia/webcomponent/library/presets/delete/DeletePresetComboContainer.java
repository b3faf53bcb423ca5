/*
 * Combo container for preset deletion that brackets commit and return handling between
 * startHoldPresetEvent and endHoldPresetEvent. The finally blocks end the hold even when the
 * superclass call throws, so each start is paired with an end.
 */
package com.seldevia.webcomponent.library.presets.delete;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.preset.PresetListener;

import java.util.Map;

public class DeletePresetComboContainer extends ComboContainer
{
    
    public void onInit(ArgumentList arguments)
	{
		// Only delegates to the superclass; no extra state is set up.
		super.onInit(arguments);
	}
    
    public boolean onCommitChanges()
    {
        try
        {
            PresetListener.startHoldPresetEvent();
            return super.onCommitChanges();
        }
        finally {
            PresetListener.endHoldPresetEvent();
        }
    }

    public void onReturn(Form retForm, Map returnData)
    {
        try
        {
            PresetListener.startHoldPresetEvent();
            super.onReturn(retForm, returnData);
        }
        finally {
            PresetListener.endHoldPresetEvent();
        }
    }

}
