// Stand-in for the forms layout library: the style of a widget's sub-controls.
package com.seldevia.xforms.web.layout;

public class SubControlsBean extends AbstractWidgetBean
{
    public SubControlsBean(String cssStyle, String cssClasses)
    {
        super(cssStyle, cssClasses);
    }
}
