package com.seldevia.web.preset;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/** Action precondition that is satisfied only when the Presets feature
 * is turned on.
 */
public class PresetsTurnedOnPrecondition implements IActionPrecondition
{
    /** returns an empty array; no parameters are required. */
    public String[] getRequiredParams()
    {
         // A new empty array on each call, so callers cannot share or alter a common instance.
         return new String[0];
    }
    
    /** checks to see if the preset feature is turned on.
     */
    public boolean queryExecute(String strAction, IConfigElement config, ArgumentList args, Context context, Component component)
    {
         // Ignores all arguments; the answer is the cached global flag.
         return PresetUtils.isPresetsTurnedOn();
    }

}
