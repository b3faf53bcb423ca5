/*
 * Writes the topic checkbox value back to the repository. An existing topic has its disabled flag
 * set to the inverse of the value and is saved; when no topic exists, one is created only if the
 * value is true, so unchecking with no topic does nothing.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.util.TopicService;

public class ShowTopicDocbaseAttributeValueHandler implements IDocbaseAttributeSetValueHandler {
    public boolean isAttributeReadOnly(String attribute, DocbaseObject object) {
        return false;
    }

    public void setAttributeValue(String attribute, IDocbaseAttributeSetValueHandler.IValue value, DocbaseObject object) throws DfException {
        IDfSysObject persHandler = (IDfSysObject) object.getDfObject();
        boolean isTopicEnabled = value.getBoolean();

        ITopic topic = TopicService.getInstance().getCommentManager().getTopic("topic", persHandler.getObjectId());

        // The topic is cast to IDfSysObject to persist the flag change through save.
        if (topic != null) {
            topic.setIsDisabled(!(isTopicEnabled));
            ((IDfSysObject) topic).save();
        } else if (isTopicEnabled) {
            TopicService.getInstance().createTopic("topic", persHandler.getObjectId());
        }
    }
}
