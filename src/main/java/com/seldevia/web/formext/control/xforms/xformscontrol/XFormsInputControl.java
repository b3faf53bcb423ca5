package com.seldevia.web.formext.control.xforms.xformscontrol;

/**
 * <p> 
 * Represents an &lt;input&gt; xforms element.
 * </p>
 */
public class XFormsInputControl extends XFormsControl
{
    /**
     * Whether user action on this control will fire an inline request.
     * @return true if user action on this control fires inline request, otherwise false.
     */
    public boolean canFireInlineRequest()
    {
        // Always true, so every user action on an input fires an inline request.
        return true;
    }
    
}
