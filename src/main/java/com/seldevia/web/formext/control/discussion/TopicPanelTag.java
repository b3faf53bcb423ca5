package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.form.BodyControlTag;

import javax.servlet.jsp.JspTagException;

/**
 * This class is responsible for tagging processing for the TopicPanel
 * control.
 */
public class TopicPanelTag extends BodyControlTag {

    protected Class getControlClass() {
        return TopicPanel.class;
    }

    /***
     * Process the panel tag
     * 
     * @return EVAL_BODY_INCLUDE if comment threads are enabled, else SKIP_BODY
     * @exception JspTagException
     */
    public int doStartTag() throws JspTagException {
    	CollaborationService collabService = CollaborationService.getInstance();
    	if (collabService.isCommentThreadEnabled()){
    		return EVAL_BODY_INCLUDE;
    	} else {
    		// thread discussion isn't enabled, don't show the panel
    		return SKIP_BODY;
    	}
    }
}
