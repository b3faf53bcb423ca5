package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

import java.util.Map;

/******************************************************************************
 *
 *
 * A container for the users or groups selected.
 *
 */
public class ChangeRoomMemberRoleContainer extends LocatorContainer implements IReturnListener
{
    /**
     * Until the role step returns, the role is contributor.
     */
    private String m_strRole = CONTRIBUTOR;
    private String m_strObjId = null;
    private static final String OWNER = "owner";
    private static final String CONTRIBUTOR = "contributor";
    public static final String GROUP = "dm_group";
    public static final String USER = "dm_user";

    /****************************************************************************
    * Perform initialization routines needed for UI.
    *
    * @param argList - Arguments passed into the component
    *
    */
    public void onInit(ArgumentList argList)
    {
        // Retrieve String object id from the argument list.
        m_strObjId = argList.get("roomId");
        // Forces a flat list on the locator before the superclass initializes from these
        // arguments.
        argList.add("flatlist", "true");
        super.onInit(argList);
    }



    /****************************************************************************
    * Commits the selections and, if anything was selected, nests the step
    * that asks for the new role.
    *
    * @param source - Web Form control that caused the navigation to occur.
    * @param argList - ArgumentList passed in from the client.
    *
    */
    public void onOk(Control source, ArgumentList argList)
    {	
        LocatorItemResultSet selections = null;
        if (canCommitChanges())
        {
            if (onCommitChanges())
            {
                // Before we return, we need to check if we need to popup the second step
                selections = ((UserOrGroupLocator)getContainedComponents().get(0)).getSelections();
                if(selections.getResultsCount() > 0)
                {
                    ArgumentList args = new ArgumentList();
                    args.add("component", "changeroommemberrole");
                    setComponentNested("changeroommemberrolestep", args, getContext(), this);
                }
                // nothing selected, so just return without the changeroommemberrolestep
                else
                    if(getTopForm().getCallerForm() != null)
                        setComponentReturn();
            }
        }	 
    }


    /****************************************************************************
     * Default onReturn implemetation. Will refresh the current component instance
     *
     * @param returningForm - The form returning control to the current instance
     * @param returnArgs -  Arguments passed in from the returning form
     *
     */
    public void onReturn(Form returningForm, Map returnArgs)
    {
        if (returnArgs.get("success") != null)
        {
            // test for the returning form to be an instance of dialogcontainer
            if(!(returningForm instanceof DialogContainer))
                throw new IllegalArgumentException("This Return Listener should only be used when returning from DialogContainer");

            // get the control on this listener's form
            UserOrGroupLocator ugloc = (UserOrGroupLocator)getContainedComponents().get(0);

            // get the contained component on the returning form - must be a change member role
            DialogContainer cont = (DialogContainer)returningForm;
            ChangeRoomMemberRole crmr = (ChangeRoomMemberRole)cont.getControl(cont.getContainedComponentName());
            // The role must be read before processSelectionResults, which applies it to every
            // selection.
            m_strRole = crmr.getRole();

            // process the selections
            this.processSelectionResults(ugloc.getSelections());
       }
       // refresh the current component.
       setComponentReturn();
     }

    /***************************************************************************
    * Changes the role of each selected user or group in the room.
    *
    */
    private void processSelectionResults(LocatorItemResultSet selections)
    {
        try
        {
            String strName = "";
            String strType = "";

            if(selections == null)
                return;

            selections.first();
            IRoomMembership roomMembership = (IRoomMembership)getDfSession().getObject(new DfId(m_strObjId));
            for(int results = 0; results < selections.getResultsCount(); results++)
            {
                strName = selections.getObjectAttributeValue(results, "object_name").toString();
                strType = selections.getObjectAttributeValue(results, "r_object_type").toString();
                if(strType.equals(GROUP))
                {
                    if(m_strRole.equalsIgnoreCase(OWNER))
                        roomMembership.changeGroupRole(strName, 2);
                    else
                        roomMembership.changeGroupRole(strName, 1);
                }
                else
                {
                    if(m_strRole.equalsIgnoreCase(OWNER))
                        roomMembership.changeUserRole(strName, 2);
                    else
                        roomMembership.changeUserRole(strName, 1);
                }
            }
            roomMembership.saveChanges();
        }
        // any failure is reported as the room having no owner left
        catch(DfException dfe)
        {
			// The DfException is not passed on, so the cause of the failure is not available here.
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ROOM_MUST_HAVE_OWNER", null);
        }
    }

  
}
