package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

import java.util.Map;

/******************************************************************************
 *
 *
 * A container to used to add members to a room.
 *
 */
public class AddRoomMemberContainer extends LocatorContainer implements IReturnListener
{
    /**
     * Id of the room whose membership is edited, taken from the "objectId" argument.
     */
    protected String m_strObjId = null;
    /**
     * Holds the role chosen in the nested step. Until that step returns, the role is contributor.
     */
    protected String m_strRole = CONTRIBUTOR;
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
        m_strObjId = argList.get("objectId");
        super.onInit(argList);
    }




    /****************************************************************************
    * Commits the selections and, if anything was selected, nests the step
    * that asks for the members' role.
    *
    * @param source - Web Form control that caused the navigation to occur.
    * @param argList - ArgumentList passed in from the client.
    *
    */
    public void onOk(Control source, ArgumentList argList)
    {
        LocatorItemResultSet selections = null;
        // Members are only added in onReturn, after the role step ends. This method just decides
        // whether that step is needed.
        if (canCommitChanges())
        {
            if (onCommitChanges())
            {
                // Before we return, we need to check if we need to popup the second step
                selections = ((UserOrGroupLocator)getContainedComponents().get(0)).getSelections();
                // The role step is nested with this container as the return listener, so onReturn
                // receives its result.
                if(selections.getResultsCount() > 0)
                {
                    ArgumentList args = new ArgumentList();
                    args.add("component", "changeroommemberrole");
                    setComponentNested("changeroommemberrolestep", args, getContext(), this);
                }
                else
                    if(getTopForm().getCallerForm() != null)
                    {
                      setComponentReturn();
                    }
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
        // The "success" key must be present, meaning the role step was confirmed. Otherwise
        // nothing changes and the component simply returns.
        if (returnArgs.get("success") != null)
        {
            // test for the returning form to be an instance of dialogcontainer
            if(!(returningForm instanceof DialogContainer))
                throw new IllegalArgumentException("This Return Listener should only be used when returning from DialogContainer");

            // get the control on this listener's form
            UserOrGroupLocator ugloc = (UserOrGroupLocator)getContainedComponents().get(0);

            // get the contained component on the returning form - must be a change member role
            DialogContainer cont = (DialogContainer)returningForm;
            // The role is read from the contained ChangeRoomMemberRole before any selection is
            // processed, because processSelectionResults reads m_strRole.
            ChangeRoomMemberRole crmr = (ChangeRoomMemberRole)cont.getControl(cont.getContainedComponentName());
            m_strRole = crmr.getRole();

            // process the selections
            this.processSelectionResults(ugloc.getSelections());
       }
       // refresh the current component.
       setComponentReturn();
     }

    /***************************************************************************
    * Adds each selected user or group to the room with the chosen role.
    *
    */
    private void processSelectionResults(LocatorItemResultSet selections)
    {
        try
        {
            String strName = "";
            String strType = "";
            int role = 0;

            if(selections == null)
                return;

            selections.first();
            for(int results = 0; results < selections.getResultsCount(); results++)
            {
                strName = selections.getObjectAttributeValue(results, "object_name").toString();
                strType = selections.getObjectAttributeValue(results, "r_object_type").toString();
                // The room is fetched again for each row so that each save starts from a fresh
                // object.
                IRoomMembership userRole = (IRoomMembership)getDfSession().getObject(new DfId(m_strObjId));
                if (strType.equals(GROUP))
                {
                    if (m_strRole.equalsIgnoreCase(OWNER)) {
                        role=2;
                      userRole.addGroup(strName, role);
                  }
                    else {
                        role=1;
                        userRole.addGroup(strName, role);
                    }
                }
                else
                {
                    if (m_strRole.equalsIgnoreCase(OWNER)) {
                        role=2;
                        userRole.addUser(strName, role);
                    }
                    else {
                        role=1;
                        userRole.addUser(strName, role);
                    }
                }
                try
                {
                 userRole.saveChanges();
                }
                catch (DfException dfe)
                {
                 // The failed change is reverted before the error is rethrown. The outer catch
                 // then shows a non-fatal error and stops the loop.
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
