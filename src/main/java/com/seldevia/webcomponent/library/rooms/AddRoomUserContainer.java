/*
 * Extends a user-manager container so that, once a user is committed, that user is added to a
 * room. OK commits the user and then nests a role-choice step with this container as its return
 * listener. On a successful return, onReturn reads the chosen role from that step and adds the
 * current user to the room named by the roomId argument.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.admin.unlisteduser.UserManagerContainer;

import java.util.Map;

public class AddRoomUserContainer extends UserManagerContainer implements IReturnListener
{

    private String m_roomId = null;
    private String m_strRole=CONTRIBUTOR;
    private static final String OWNER="owner";
    private static final String CONTRIBUTOR="contributor";
    public static final String GROUP = "dm_group";
    public static final String USER = "dm_user";

    public AddRoomUserContainer()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // m_roomId is only read later, when addUserToRoom fetches the room's membership object.
        m_roomId = args.get("roomId");
    }

    public void onOk(Control control, ArgumentList args)
    {
        if(canCommitChanges())
            if(onCommitChanges())
            {
                // The incoming arguments are replaced, so only the component name reaches the
                // nested step.
                args = new ArgumentList();
                args.add("component", "changeroommemberrole");
                setComponentNested("changeroommemberrolestep", args, getContext(), this);
            }
    }


    public void onReturn(Form retForm, Map args)
    {
        // Without a success entry the role step was not confirmed, so membership is left
        // unchanged, but the container still returns.
        if(args.get("success") != null)
            try
            {
                     IDfUser user = (IDfUser)getDfTypedObject();
                     String strUserName = user.getUserName();
                     DialogContainer cont=(DialogContainer)retForm;
                     ChangeRoomMemberRole crmr= (ChangeRoomMemberRole)cont.getControl(cont.getContainedComponentName());
                     m_strRole= crmr.getRole();
                     addUserToRoom(strUserName);
            }
            catch(DfException dfe)
            {
                dfe.printStackTrace();
            }
        setComponentReturn();
    }


    private void addUserToRoom(String userName)
    {
        try
        {
          String strName=userName;
          int role=0;
          if ( !((userName==null)||(userName.length()<=0)))
          {
            IRoomMembership userRole = (IRoomMembership)getDfSession().getObject(new DfId(m_roomId));
            // "owner" in any letter case maps to role 2; anything else, including the contributor
            // default, maps to 1.
            if (m_strRole.equalsIgnoreCase(OWNER)){
              role=2;
              userRole.addUser(strName, role);
            }
            else {
             role=1;
              userRole.addUser(strName, role);
            }
            try
            {
             userRole.saveChanges();
            }
            catch (DfException dfe)
            {
            // Reverting discards the pending addition before the error is rethrown to the outer
            // catch, which reports it as a non-fatal message.
            userRole.revertChanges();
            throw dfe;
           }
        }
      }
      catch(DfException dfe)
      {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_MEMBERSHIP", dfe);
      }
    }

}
