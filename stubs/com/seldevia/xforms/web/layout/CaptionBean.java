// Stand-in for the forms layout library: the style of a widget's caption.
package com.seldevia.xforms.web.layout;

public class CaptionBean extends AbstractWidgetBean
{
    private final String m_orientation;

    public CaptionBean(String cssStyle, String cssClasses, String orientation)
    {
        super(cssStyle, cssClasses);
        m_orientation = orientation;
    }

    public String getOrientation()
    {
        return m_orientation;
    }
}
