/*
 * Classifies the lock shown by a DocbaseLockIcon as "none", "self" or "another", and offers a
 * radio group with those same three values as input assistance. getValue compares the icon's lock
 * owner with the login user of a session obtained for the current docbase through
 * SessionManagerHttpBinding. It releases that session before returning.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.docbase.DocbaseLockIcon;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.RadioGroup;

/**
 * <code>{@link UIValidationFieldHandler}</code> that extracts the lock state
 * (not locked, locked by the current user or by another user) shown by
 * a <code>{@link DocbaseLockIcon}</code>.
 */
public class DocbaseLockIconFieldHandler
	extends UIValidationFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList argListParameters)
    {
        String strValue = null;

        // Only the "icon" property on a DocbaseLockIcon is answered; anything else returns null.
        if (DocbaseLockIconFieldHandler.ICON_FIELD.equals(strProperty) &&
            control instanceof DocbaseLockIcon)
        {
            DocbaseLockIcon icon = (DocbaseLockIcon) control;

            String strOwner = icon.getLockowner();
            // A null or empty owner means unlocked, and no session is opened in that case.
            if (strOwner == null || strOwner.length() == 0)
                strValue = DocbaseLockIconFieldHandler.NO_LOCK;
            else
            {
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                IDfSession session = null;
                try
                {
                    session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                    // An exact, case-sensitive match of the login name with the owner means the
                    // current user holds the lock.
                    if (session.getLoginUserName().equals(strOwner))
                        strValue = DocbaseLockIconFieldHandler.SELF;
                    else
                        strValue = DocbaseLockIconFieldHandler.ANOTHER;
                }
                catch (DfException e)
                {
                    // Session failures surface as an unchecked exception rather than as a null or
                    // default answer.
                    throw new WrapperRuntimeException("Error determining current user", e);
                }
                finally
                {
                    // The session is released only if one was obtained, and on every path after it
                    // was.
                    if (session != null)
                        sessionManager.release(session);
                }
            }
        }

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        RadioGroup radioGroup = new RadioGroup();

        // Each choice pairs an icon path and a display label with the value getValue returns for
        // that state.
        radioGroup.addChoice("icons/indicator/i_locked_by_none_16.gif", "Not locked", NO_LOCK);
        radioGroup.addChoice("icons/indicator/i_locked_by_you_16.gif", "Key (locked by you)", SELF);
        radioGroup.addChoice("icons/indicator/i_locked_by_another_16.gif", "Lock (locked by someone else)", ANOTHER);

        return radioGroup;
    }

    public static final String NO_LOCK = "none";
    public static final String SELF = "self";
    public static final String ANOTHER = "another";

    public static final String ICON_FIELD = "icon";
}
