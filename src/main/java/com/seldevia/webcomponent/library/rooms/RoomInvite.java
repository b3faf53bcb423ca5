/*
 * Component that drafts and sends an invitation to the room identified by the objectId argument.
 * onInit fills the subject and body from localized strings, using the room's name and a full link
 * to the room. The To and Cc buttons open a nested room locator, and its returned selection
 * replaces the matching recipient map and refreshes the address field. onSend validates, adds the
 * current user to Cc, turns both maps into user-name arrays and asks the room object to send the
 * invite, then closes the dialog. A DfException instead shows a modal error dialog that closes it
 * on return.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomInvite;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class RoomInvite extends Component
{
    /**
     * Recipients keyed by object id, so picking the same user or group twice keeps one entry;
     * m_ccRecipients works the same way for the Cc line.
     */
    private Map<String, Recipient> m_toRecipients;
    private Map<String, Recipient> m_ccRecipients;
    public static final String SEND_TO_LIST_CTRL = "send_to_list";
    public static final String SEND_TO_CC_CTRL = "send_to_cc";
    public static final String MESSAGE_SUBJECT_CTRL = "message_subject";
    public static final String MESSAGE_BODY_CTRL = "message_body";
    public static final String RECIPIENTS_VALIDATOR = "recipient_validator";
    /**
     * Room object id from the objectId argument; the room lookups, the locator's roomId argument
     * and the link all use it.
     */
    private String m_strObjId;

    public RoomInvite()
    {
        m_toRecipients = new HashMap<String, Recipient>(0);
        m_ccRecipients = new HashMap<String, Recipient>(0);
    }

    @Override
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);

        // Must be set before updateControls, which loads the room by this id to build the subject
        // and body.
        m_strObjId = arguments.get("objectId");
        updateControls();
    }

    private void updateControls()
    {
        setSubject();
        setInviteText();
    }

    private void setSubject()
    {
        Text subject = (Text) getControl(MESSAGE_SUBJECT_CTRL, Text.class);
        subject.setValue(getString("MSG_INVITE_SUBJECT", new Object[] { getRoomName() }));
    }

    private void setInviteText()
    {
        StringBuilder builder = new StringBuilder(20);

        // The room is loaded again here, because each getRoomName call fetches the object from the
        // session.
        builder.append(getString("MSG_INVITE_MESSAGE", new Object[] { getRoomName(), getDrl() }));

        TextArea message = (TextArea) getControl(MESSAGE_BODY_CTRL, TextArea.class);
        message.setValue(builder.toString());
    }

    private String getRoomName()
    {
        try
        {
            IDfSysObject room = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjId));
            return room.getObjectName();
        }
        catch (DfException e)
        {
            // Wraps the checked DfException in a runtime exception so onInit can fail without
            // declaring it.
            throw new WrapperRuntimeException("Failed getting room name", e);
        }
    }

    private String getDrl()
    {
        StringBuilder builder = new StringBuilder(20);
        HttpServletRequest request = (HttpServletRequest) (getPageContext()).getRequest();
        // Builds the context-relative link, e.g. context path /app and id 0b01 give
        // /app/drl/objectId/0b01, which makeFullUrl then turns into a full URL from the request.
        builder.append(request.getContextPath()).append("/drl/objectId/").append(m_strObjId);
        return makeFullUrl(request, builder.toString());
    }

    public void addToRecipients(Button btn, ArgumentList arguments)
    {
        // The ids already chosen for To go to the locator as a comma-separated selectedobjectids
        // value.
        String selObjectIds = getIds(m_toRecipients);
        // The string names the method on this component that receives the locator result.
        invokeLocator(new FormActionReturnListener(this, "onReturnToRecipients"), selObjectIds);
    }

    public void onReturnToRecipients(Form form, Map result)
    {
        // A null result map leaves both the recipient map and the address field as they were.
        if (result == null)
        {
            return;
        }

        setRecipients(result, m_toRecipients);
        setAddressControl(m_toRecipients, SEND_TO_LIST_CTRL);
    }

    public void addCCRecipients(Button btn, ArgumentList arguments)
    {
        String selObjectIds = getIds(m_ccRecipients);
        invokeLocator(new FormActionReturnListener(this, "onReturnCCRecipients"), selObjectIds);
    }

    public void onReturnCCRecipients(Form form, Map result)
    {
        if (result == null)
        {
            return;
        }

        setRecipients(result, m_ccRecipients);
        setAddressControl(m_ccRecipients, SEND_TO_CC_CTRL);
    }

    private void setAddressControl(Map<String, Recipient> recipients, String controlName)
    {
        Text controlText = (Text) getControl(controlName, Text.class);

        // Display names are joined with commas, e.g. picks Ann and Sales give Ann,Sales; the order
        // follows HashMap iteration and is not stable.
        StringBuilder newValue = new StringBuilder(0);

        Set<String> keys = recipients.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            Recipient recipient = recipients.get(key);
            if (newValue.length() > 0)
            {
                newValue.append(',');
            }
            newValue.append(recipient.getDisplayName());
        }
        controlText.setValue(newValue.toString());
    }

    private void invokeLocator(IReturnListener returnListener, String selObjectIds)
    {
        ArgumentList arguments = new ArgumentList();
        // These are the arguments RoomUserOrGroupLocator.onInit reads. The room id scopes the
        // query, toplevelusers false makes it draw users from the room's members group, and
        // nobuiltingroups true limits the room's own groups to names like room_group_%.
        arguments.add("selectedobjectids", selObjectIds);
        arguments.add("roomId", m_strObjId);
        arguments.add("multiselect", "true");
        arguments.add("flatlist", "true");
        arguments.add("toplevelusers", "false");
        arguments.add("nobuiltingroups", "true");

        setComponentNested("roomuserorgrouplocatorcontainer", arguments, getContext(), returnListener);

    }

    /**
     * Reads the locator selections and sets the recipient list.
     * 
     * @param result
     *            the locator results
     * @param recipients
     *            the list of recipients (either to or cc)
     */
    private void setRecipients(Map result, Map<String, Recipient> recipients)
    {

        // The locator's selection is read from the _locator_sel entry; when that entry is missing,
        // the current recipients stay unchanged.
        LocatorItemResultSet resultSet = (LocatorItemResultSet) result.get("_locator_sel");
        if (resultSet != null)
        {
            // The new selection replaces the whole map instead of adding to it, so recipients
            // dropped in the locator disappear.
            recipients.clear();
            // When first() returns false the selection is empty, and the map stays empty after the
            // clear.
            if (resultSet.first())
            {
                do
                {
                    Recipient recipient = new Recipient(resultSet);
                    recipients.put(recipient.getId(), recipient);
                } while (resultSet.next());
            }
        }
    }

    public void onSend(Control btn, ArgumentList arguments)
    {
        // validate enables the recipients validator first, so a send with no recipients fails
        // validation and nothing is sent.
        validate();
        if (getIsValid())
        {
            try
            {
                String subject = getSubject();
                String message = getMessageBody();
                // Built from the session's login user with the user's object id as key, which
                // matches the r_object_id keys of locator picks, so picking oneself leaves one Cc
                // entry.
                Recipient currentUser = getCurrentRecipient();

                // Make sure the current user receives a copy
                m_ccRecipients.put(currentUser.getId(), currentUser);
                String[] to = getUserNames(m_toRecipients);
                String[] cc = getUserNames(m_ccRecipients);

                // The room is loaded fresh and cast to IRoomInvite, so the object behind
                // m_strObjId must implement that interface.
                IDfSysObject room = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjId));

                ((IRoomInvite) room).sendInvite(subject, message, to, cc);

                // Success closes the dialog through the same client event as Cancel.
                onCancel(null, null);
            }
            catch (DfException e)
            {
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_SENDING_INVITE", e);
                // The error dialog returns to onCancel, so the invite dialog also closes after a
                // failure.
                setComponentNested("modalerrordialog", getContext(), new FormActionReturnListener(this, "onCancel"));
            }
        }
    }

    @Override
    public void validate()
    {
        // The validator is switched on only here, just before the inherited validation runs.
        RequiredFieldValidator fieldValidator = (RequiredFieldValidator) getControl(RECIPIENTS_VALIDATOR,
                RequiredFieldValidator.class);
        fieldValidator.setEnabled(true);

        super.validate();
    }

    public void onCancel(Form form, Map results)
    {
        // Raises the client-side onCancel event with no arguments; both onSend and the error
        // dialog end here.
        setClientEvent("onCancel", new ArgumentList());
    }

    private String getIds(Map<String, Recipient> recipients)
    {
        // Joins the map keys, which are object ids, with commas; an empty map gives an empty
        // string.
        StringBuilder builder = new StringBuilder(0);

        Set<String> keys = recipients.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            if (builder.length() > 0)
            {
                builder.append(',');
            }
            builder.append(key);
        }

        return builder.toString();
    }

    private Recipient getCurrentRecipient() throws DfException
    {
        IDfSession session = getDfSession();
        String userName = session.getLoginUserName();
        String address = session.getUser(userName).getUserAddress();
        // getUser is called twice for the same name, once for the address and once for the id.
        String id = session.getUser(userName).getObjectId().toString();
        return new Recipient(userName, address, id);
    }

    private String getSubject()
    {
        Text subjectTextBox = (Text) getControl(MESSAGE_SUBJECT_CTRL, Text.class);
        return subjectTextBox.getValue();
    }

    private String getMessageBody()
    {
        TextArea messageTextArea = (TextArea) getControl(MESSAGE_BODY_CTRL, TextArea.class);
        return messageTextArea.getValue();
    }

    private String[] getUserNames(Map<String, Recipient> recipients)
    {
        // Non-empty names are joined with commas and then split, so null or empty names are
        // dropped. If no names remain, splitting the empty string returns a one-element array
        // holding an empty string.
        StringBuilder userNames = new StringBuilder(0);

        Set<String> keys = recipients.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            Recipient recipient = recipients.get(key);
            String userName = recipient.getName();
            if (userName != null && userName.length() > 0)
            {
                if (userNames.length() > 0)
                {
                    userNames.append(',');
                }
                userNames.append(userName);
            }
        }

        String[] strUserNames = userNames.toString().split(",");
        return strUserNames;
    }

    /**
     * One chosen user or group, read from a locator row or built for the current user.
     */
    private static class Recipient
    {
        private String m_objectName;
        private String m_address;
        private String m_id;
        private String m_displayName;
        private boolean m_isGroup = false;

        Recipient(LocatorItemResultSet resultSet)
        {
            // Each of these columns has to be present in the locator row; display_name comes from
            // the select values that the room locator query adds for both users and groups.
            m_objectName = resultSet.getObject("object_name").toString();
            m_address = resultSet.getObject("address_").toString();
            m_id = resultSet.getObject("r_object_id").toString();
            m_displayName = resultSet.getObject("display_name").toString();
            // Only the exact type dm_group marks a group; any other r_object_type counts as a
            // user.
            if (resultSet.getObject("r_object_type").equals("dm_group"))
            {
                m_isGroup = true;
            }
        }

        /**
         * Used for the current user: the display name stays null and the entry is never a group.
         */
        Recipient(String objectName, String address, String id)
        {
            m_objectName = objectName;
            m_address = address;
            m_id = id;
        }

        String getName()
        {
            return m_objectName;
        }

        String getAddress()
        {
            return m_address;
        }

        String getId()
        {
            return m_id;
        }

        boolean isGroup()
        {
            return m_isGroup;
        }

        String getDisplayName()
        {
            return m_displayName;
        }
    }
}
