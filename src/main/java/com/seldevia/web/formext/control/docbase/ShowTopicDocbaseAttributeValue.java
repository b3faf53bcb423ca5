/*
 * Control value for whether the object's comment topic is enabled, reported as a "true" or "false"
 * string. getShowTopicValue reads the live topic through TopicService and falls back to a default
 * string, which the tag overrides from configuration. isReadonly is driven by a modifiability
 * check on the repository object, computed once and cached per instance.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.TopicService;

public class ShowTopicDocbaseAttributeValue extends DocbaseAttributeValue {
    /**
     * Null means modifiability has not been computed yet; after the first isObjModifiable call it
     * holds the result for the life of this control.
     */
    private Boolean m_bIsObjModifiable;

    /**
     * Fallback value used when no topic can be read; starts as "false" and is replaced by the
     * tag's "showtopic" configuration.
     */
    private String m_defValue;

    public ShowTopicDocbaseAttributeValue() {
        this.m_defValue = "false";

        this.m_bIsObjModifiable = null;

        setRepeating(false);
        setIsHidden(false);
        setVisible(true);
        setReadonly(false);
        setRequired(false);
        setMask(null);
    }

    public void setDefaultValue(String defValue) {
        // Marks the control dirty only when the default actually changes, so setting "false" over
        // "false" leaves it clean while "true" over "false" dirties it.
        if (!(this.m_defValue.equals(defValue))) {
            setDirty();
        }
        this.m_defValue = defValue;
    }

    public String getShowTopicValue() {
        String value = this.m_defValue;
        try {
            // A topic found for a sysobject yields the inverse of its disabled flag, so a disabled
            // topic gives "false"; otherwise the default string is returned.
            if (CollaborationService.getInstance().isCommentThreadEnabled()) {
                DocbaseObject docbaseObj = (DocbaseObject) getForm().getControl(getObject());
                IDfPersistentObject persHandler = docbaseObj.getDfObject();
                if ((persHandler instanceof IDfSysObject)) {
                    ITopic topic = TopicService.getInstance().getCommentManager().getTopic("topic", persHandler.getObjectId());

                    if (topic != null) {
                        return (new Boolean(!(topic.getIsDisabled()))).toString();
                    }
                }
            }
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        return value;
    }

    public String getDisplayValue(String sValue) {
        return sValue;
    }

    public boolean hasCompleteList() {
        return true;
    }

    public boolean hasValueAssistance() {
        return false;
    }

    public boolean isAttributeExists() {
        return true;
    }

    public String getAttributeLabel() {
        String sLabel = ((DocbaseObject) getForm().getControl(getObject())).getPseudoAttributeLabel(getAttribute());
        if (sLabel == null) {
            sLabel = getAttribute();
        }
        return sLabel;
    }

    protected boolean isControlInitialized() {
        return true;
    }

    public boolean isReadonly() {
        // Ignores the readonly flag set in the constructor and answers purely from the object's
        // modifiability.
        if (isObjModifiable()) {
            return false;
        }
        return true;
    }

    private boolean isObjModifiable() {
        if (this.m_bIsObjModifiable == null) {
            boolean bModifiable = false;
            DocbaseObject objParent = (DocbaseObject) getForm().getControl(getObject());
            try {
                IDfPersistentObject persHandler = objParent.getDfObject();
                if ((persHandler instanceof IDfSysObject)) {
                    IDfSysObject sysObject = (IDfSysObject) persHandler;
                    int iPermit = ((IDfSysObject) persHandler).getPermit();
                    // Needs a permit of at least 5, and the object must not be immutable, frozen
                    // or a reference. For example, permit 6 with no lock or the user's own lock is
                    // modifiable; permit 5 is modifiable only when the user holds the lock and the
                    // parent object is in modify-on-version mode.
                    if (iPermit >= 5) {
                        IDfSysObject object = (IDfSysObject) persHandler;
                        if ((!(object.isImmutable())) && (!(object.isFrozen())) && (!(object.isReference()))) {
                            String sLockOwner = sysObject.getLockOwner();
                            String sUserName = objParent.getDfSession().getLoginUserName();
                            if ((((sLockOwner == null) || (sLockOwner.equals("")) || (sLockOwner.equals(sUserName))) && (iPermit > 5)) || ((sLockOwner != null) && (sLockOwner.equals(sUserName)) && (objParent.isModifyOnVersion()))) {
                                bModifiable = true;
                            }

                        }

                    }

                } else {
                    // Objects that are not sysobjects have no permit or lock to check and are
                    // treated as modifiable.
                    bModifiable = true;
                }
            } catch (DfException e) {
                throw new WrapperRuntimeException("Failed to get ignore_immutable attribute", e);
            }

            // Caching means later permission or lock changes are not seen by this control
            // instance.
            this.m_bIsObjModifiable = new Boolean(bModifiable);
        }
        return this.m_bIsObjModifiable.booleanValue();
    }
}
