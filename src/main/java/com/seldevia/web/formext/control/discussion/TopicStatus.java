package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.formext.control.action.ActionImage;

/**
 * Action image showing the status of the discussion of an object: disabled, none, no comments,
 * read or unread (the STATUS_ values of TopicStatusAttributeDataHandler). Objects without a
 * discussion, or with a disabled one, show no image.
 */
public class TopicStatus extends ActionImage
{
    /**
     * Indexed by the status value, so the order must follow the STATUS_ values of
     * TopicStatusAttributeDataHandler. A value outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] ICONS = {
        "icons/indicator/i_discussion_disabled_16.gif",
        "icons/indicator/i_discussion_none_16.gif",
        "icons/indicator/i_discussion_empty_16.gif",
        "icons/indicator/i_discussion_read_16.gif",
        "icons/indicator/i_discussion_unread_16.gif"
    };

    /**
     * Same order as ICONS. Each entry is a key of the form's strings.
     */
    private static final String[] LABELS = {
        "MSG_DISCUSSION_DISABLED",
        "MSG_DISCUSSION_NONE",
        "MSG_DISCUSSION_NO_COMMENTS",
        "MSG_DISCUSSION_READ",
        "MSG_DISCUSSION_UNREAD"
    };

    public TopicStatus()
    {
    }

    /**
     * Sets the status and the image and text that show it.
     */
    public void setStatusIcon(Integer status)
    {
        // A null status throws NullPointerException here.
        int nStatus = status.intValue();
        boolean bVisible = nStatus != TopicStatusAttributeDataHandler.STATUS_NONE
            && nStatus != TopicStatusAttributeDataHandler.STATUS_DISABLED;
        setVisible(bVisible);
        // The image and alt text are set even when the image is hidden.
        setSrc(ICONS[nStatus]);
        setAlttext(getForm().getString(LABELS[nStatus]));
    }
}
