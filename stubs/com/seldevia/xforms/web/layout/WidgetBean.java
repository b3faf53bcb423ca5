// Stand-in for the forms layout library: the layout of a widget kept in memory (a tree of widget beans).
package com.seldevia.xforms.web.layout;

import java.util.ArrayList;
import java.util.List;

public class WidgetBean extends AbstractWidgetBean
{
    private final String m_name;
    private final WIDGET m_widget;
    private final CaptionBean m_captionBean;
    private final SubControlsBean m_subControlsBean;
    private WidgetBean m_parent;
    private final List<WidgetBean> m_children = new ArrayList<WidgetBean>();

    public WidgetBean(String name, WIDGET widget, String cssStyle, CaptionBean captionBean, SubControlsBean subControlsBean)
    {
        super(cssStyle, null);
        m_name = name;
        m_widget = widget;
        m_captionBean = captionBean;
        m_subControlsBean = subControlsBean;
    }

    public String getName()
    {
        return m_name;
    }

    public WIDGET getWidget()
    {
        return m_widget;
    }

    public CaptionBean getCaptionBean()
    {
        return m_captionBean;
    }

    public SubControlsBean getSubControlsBean()
    {
        return m_subControlsBean;
    }

    public WidgetBean getParentWidgetBean()
    {
        return m_parent;
    }

    public void addChildWidgetBean(WidgetBean child)
    {
        child.m_parent = this;
        m_children.add(child);
    }

    public List<WidgetBean> getChildWidgetBeans()
    {
        return m_children;
    }
}
