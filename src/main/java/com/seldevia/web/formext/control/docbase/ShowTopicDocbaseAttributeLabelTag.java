/*
 * Tag that binds the topic label to ShowTopicDocbaseAttributeLabel.
 */
package com.seldevia.web.formext.control.docbase;

public class ShowTopicDocbaseAttributeLabelTag extends DocbaseAttributeLabelTag {
    protected Class getControlClass() {
        return ShowTopicDocbaseAttributeLabel.class;
    }
}
