// Stand-in for the forms engine: the widget beans of a form layout by full widget name.
package com.seldevia.xforms.engine.cache;

import com.seldevia.xforms.web.layout.WidgetBean;

import java.util.HashMap;
import java.util.Map;

public class LayoutWidgetMap
{
    private final Map<String, WidgetBean> m_widgetBeans = new HashMap<String, WidgetBean>();

    public Map<String, WidgetBean> getWidgetBeanMap()
    {
        return m_widgetBeans;
    }
}
