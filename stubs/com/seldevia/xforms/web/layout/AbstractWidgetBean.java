// Stand-in for the forms layout library: a style (CSS declarations and classes) of a part of a widget.
package com.seldevia.xforms.web.layout;

import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;
import com.seldevia.xforms.web.layout.cssstyle.CssStyle;

import java.util.List;

public abstract class AbstractWidgetBean implements IWidgetBean
{
    private String m_cssStyle;
    private String m_cssClasses;

    protected AbstractWidgetBean(String cssStyle, String cssClasses)
    {
        m_cssStyle = cssStyle;
        m_cssClasses = cssClasses;
    }

    public String getCssStyle()
    {
        return m_cssStyle;
    }

    public void setCssStyle(String cssStyle)
    {
        m_cssStyle = cssStyle;
    }

    public String getCssClasses()
    {
        return m_cssClasses;
    }

    public void setCssClasses(String cssClasses)
    {
        m_cssClasses = cssClasses;
    }

    public String getCssPropertyValue(CSSProperty property)
    {
        return CssStyle.parse(m_cssStyle).get(property.property());
    }

    public String getFilteredCssStyle(List<String> excludedProperties)
    {
        return m_cssStyle == null ? null : CssStyle.filter(m_cssStyle, excludedProperties);
    }
}
