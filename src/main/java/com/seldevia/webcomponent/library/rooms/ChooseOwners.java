package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

/******************************************************************************
 *
 *
 * Selects the owners of a room.
 *
 */
public class ChooseOwners extends UserOrGroupLocator
{
    private String m_strNewObjectId = null;
    /**
     * Perform initialization routines needed for UI.
     *
     * @param argList - Arguments passed into the component
     *
     */
    public void onInit(ArgumentList argList)
    {
    super.onInit(argList);
    // Retrieve String object id from the argument list.
    m_strNewObjectId = argList.get("objectId"); 
    // The current session user is preselected, so the owner list starts out non-empty. A failed
    // lookup is thrown as a runtime exception.
    try
    {
        //set to current effective user by default
        setSelections(getDfSession().getUser(null).getObjectId().toString());
    }
    catch(DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
    
    }

    /**
     * Clears the previously navigated container before initializing the controls.
     *
     */
    public void initControls()
    {
        setPreviousContainerNavigated(null);
        super.initControls();
    }

    /**
     * Base class method overridden to update the state of the room object based on controls.
     *
     * @returns boolean
     */
    public boolean onCommitChanges()
    {
        boolean finalState = true;

        try
        {
        IRoomMembership newRole = (IRoomMembership) getDfSession().getObject(new DfId(m_strNewObjectId));
        // Add the selected users and groups as owners.
        if (getselected() != null)
            processSelectedItems(newRole, 2);
        }
        catch (DfException dfe)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_MEMBERSHIP", null);
        }
         return finalState;
    }
    /**
     * Returns the current selections.
     *
     * @returns LocatorItemResultSet
     */
    public LocatorItemResultSet getselected()
    {
        return getSelections();
    }
    /**
     * Adds the current selections to the room membership with the given role.
     *
     */
    public void processSelectedItems(IRoomMembership role, int roleType)
    {
        LocatorItemResultSet selections = getSelections();
        processItems(selections, role, roleType);
    }


    /**
     * Adds each user or group in the selections to the room membership.
     *
     * @param selections    result set of selections
     * @param role          room membership to update
     * @param roleType      role given to each member
     *
     */
    public void processItems(LocatorItemResultSet selections, IRoomMembership role, int roleType)
    {
    String strName = "";
    String strType = "";

    // Grab the first index of the table results row.
    selections.first();
    try
    {
        for(int results = 0; results < selections.getResultsCount(); results++)
        {
        strName = selections.getObjectAttributeValue(results, "object_name").toString();
        strType = selections.getObjectAttributeValue(results, "r_object_type").toString();
        if("dm_group".equals(strType))
            role.addGroup(strName, roleType);
        else
            role.addUser(strName, roleType);
        }
        role.saveChanges();
    }
        catch (DfException dfe)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_MEMBERSHIP", null);
        }
    }
    
}
