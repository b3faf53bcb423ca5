package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.xforms.engine.cache.LayoutWidgetMap;
import com.seldevia.xforms.web.layout.CaptionBean;
import com.seldevia.xforms.web.layout.IWidgetBean;
import com.seldevia.xforms.web.layout.SubControlsBean;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.WidgetBean;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.util.List;
import java.util.Map;

/**
 *
 * This class provides Web Form Fusion specific methods to get values from layout beans.
 * All access to the beans is synchronized on the widget bean map.
 */
public class XFormsLayoutHelper {

    /**
     * This member variable holds the widget bean map's reference. This needs to be
     * synchronised for access.
     */
    private final Map<String, WidgetBean> m_widgetBeanMap;

    /**
     * This is the constructor which initialises the widget bean map.
     * @param layoutWidgetMap
     */
    public XFormsLayoutHelper(LayoutWidgetMap layoutWidgetMap) {
        // The map reference is taken once; every method below locks on this same object, so bean
        // reads and tree edits from other threads sharing the map are serialized.
        m_widgetBeanMap = layoutWidgetMap.getWidgetBeanMap();
    }

    /**
     * This returns the cssValue for a Css Property.
     * @param iwidgetBean
     * @param cssProperty
     * @return String
     */
    protected String getCssPropertyValue(IWidgetBean iwidgetBean,
            CSSProperty cssProperty) {
        String propValue = null;
        synchronized (m_widgetBeanMap) {
            propValue = iwidgetBean.getCssPropertyValue(cssProperty);
            // Curly braces are stripped, e.g. "{color:red}" becomes "color:red", so the text can
            // go into an inline style attribute; null passes through.
            propValue = (propValue == null) ? null : propValue.replace("{", "")
                    .replace("}", "");
        }
        return propValue;
    }

    /**
     * This returns the captionBean from the WidgetBean after synchronising.
     * @param widgetBean
     * @return CaptionBean
     */
    protected CaptionBean getCaptionBean(WidgetBean widgetBean) {
        CaptionBean captionBean = null;
        synchronized (m_widgetBeanMap) {
            captionBean = widgetBean.getCaptionBean();
        }
        return captionBean;
    }

    /**
     * This returns the SubControlsBean from the WidgetBean after synchronising.
     * @param widgetBean
     * @return subControlsBean
     */
    protected SubControlsBean getSubControlsBean(WidgetBean widgetBean) {
        SubControlsBean subControlsBean = null;
        synchronized (m_widgetBeanMap) {
            subControlsBean = widgetBean.getSubControlsBean();
        }
        return subControlsBean;
    }

    /**
     * This method returns the css styles from a List of CssProperties.
     * @param iwidgetBean
     * @param filteredCssProps
     * @return attstr
     */
    protected String getFilteredCssStylesFromLayoutBean(IWidgetBean iwidgetBean,
            List<String> filteredCssProps) {
        String attstr = null;
        synchronized (m_widgetBeanMap) {
            attstr = iwidgetBean.getFilteredCssStyle(filteredCssProps);
            attstr = (attstr == null) ? null : attstr.replace("{", "").replace(
                    "}", "");
        }
        return attstr;
    }

    /**
     * This method returns the css style value of the bean.
     * @param iwidgetBean
     * @return String
     */
    protected String getCssStyle(IWidgetBean iwidgetBean) {
        String cssStyle = null;
        synchronized (m_widgetBeanMap) {
            cssStyle = iwidgetBean.getCssStyle();
            cssStyle = (cssStyle == null) ? null : cssStyle.replace("{", "")
                    .replace("}", "");
        }
        return cssStyle;
    }

    /**
     * This method returns the css classes.
     * @param iwidgetBean
     * @return String
     */
    protected String getCssClasses(IWidgetBean iwidgetBean) {
        String cssClasses = null;
        synchronized (m_widgetBeanMap) {
            cssClasses = iwidgetBean.getCssClasses();
        }
        return cssClasses;
    }

    /**
     * This method creates a new WidgetBean and adds it as a child of the
     * given bean.
     * @param existingBean
     * @param fullNameWith0
     * @param widget
     * @return the newly created widgetBean
     */
    protected WidgetBean createChildWidgetBean(WidgetBean existingBean,
            String fullNameWith0, WIDGET widget) {
        WidgetBean newWidgetBean = null;
        synchronized (m_widgetBeanMap) {
            // The name, widget and three null arguments are passed as given; the child is attached
            // to its parent under the same lock, so no other thread sees it half added.
            newWidgetBean = new WidgetBean(fullNameWith0, widget, null, null,
                    null);
            existingBean.addChildWidgetBean(newWidgetBean);
        }
        return newWidgetBean;
    }

    /**
     * This method returns the next sibling, thread safe using synchronization
     * @param walkWidgetBean
     * @return the next sibling
     */
    protected WidgetBean getNextSiblingWidgetBean(WidgetBean walkWidgetBean) {
        WidgetBean widget = null;
        synchronized (m_widgetBeanMap) {
            List<WidgetBean> widgetBeans = walkWidgetBean
                    .getParentWidgetBean().getChildWidgetBeans();
            int pos = widgetBeans.indexOf(walkWidgetBean);
            // Returns null for the last child; a bean missing from its parent's list gives pos -1,
            // so the first child is returned.
            if ((pos + 1) < widgetBeans.size()) {
                widget = widgetBeans.get(pos + 1);
            }
        }
        return widget;
    }

    /**
     * This method returns the Prev sibling, thread safe using synchronization.
     * @param walkWidgetBean
     * @return the Prev sibling
     */
    protected WidgetBean getPrevSiblingWidgetBean(WidgetBean walkWidgetBean) {
        WidgetBean widget = null;
        synchronized (m_widgetBeanMap) {
            List<WidgetBean> widgetBeans = walkWidgetBean
                    .getParentWidgetBean().getChildWidgetBeans();
            int pos = widgetBeans.indexOf(walkWidgetBean);
            // Returns null for the first child, and also when the bean is not found (pos -1).
            if ((pos - 1) > -1) {
                widget = widgetBeans.get(pos - 1);
            }
        }
        return widget;
    }
}
