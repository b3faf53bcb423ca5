/*
 * JSP tag for the topic attribute row; the base tag creates a control of the class returned here,
 * a ShowTopicDocbaseAttribute.
 */
package com.seldevia.web.formext.control.docbase;

/**
 *
 * Renders a ShowTopicDocbaseAttribute.
 *
 *
 * @see com.seldevia.web.formext.control.docbase.ShowTopicDocbaseAttribute
 */
public class ShowTopicDocbaseAttributeTag extends DocbaseAttributeTag {
    /**
     * @return com.seldevia.web.formext.control.docbase.ShowTopicDocbaseAttribute
     */
    protected Class getControlClass() {
        return ShowTopicDocbaseAttribute.class;
    }
}
