// Stand-in for the forms layout library: the style of a part of a widget (widget, caption or sub-controls).
package com.seldevia.xforms.web.layout;

import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.util.List;

public interface IWidgetBean
{
    String getCssStyle();

    String getCssClasses();

    String getCssPropertyValue(CSSProperty property);

    /** The style without the named properties. */
    String getFilteredCssStyle(List<String> excludedProperties);
}
