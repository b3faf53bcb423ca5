/*
 * A docbase attribute control for the topic setting, always shown, optional and editable, that
 * reports itself as existing only while the collaboration service has comment threads enabled.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.CollaborationService;

public class ShowTopicDocbaseAttribute extends DocbaseAttribute {
    public ShowTopicDocbaseAttribute() {
        setIsHidden(false);
        setReadonly(false);
        setRequired(false);
    }

    public boolean isAttributeExists() {
        return CollaborationService.getInstance().isCommentThreadEnabled();
    }

    public boolean isReadonly() {
        return false;
    }
}
