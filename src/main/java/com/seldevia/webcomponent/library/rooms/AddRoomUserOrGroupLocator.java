package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

/*******************************************************************************
 *
 * Locator used to add users or groups to a room.
 *
 */
public class AddRoomUserOrGroupLocator  extends UserOrGroupLocator
{
     /**
      * Id of the room, from the "objectId" argument. It is stored before super.onInit so that
      * getRootListName can use it during setup.
      */
     private String m_RoomId;
     	/**************************************************************************
	 *
	 * Initialize controls.
	 *
	 * @param argList the arguments list
 	 *
	 */
	public void onInit(ArgumentList argList)
	{
         m_RoomId = argList.get("objectId");
         super.onInit(argList);
	}
        /**************************************************************************
	 *
	 * Get the room's name
	 *
	 * @return room name, or null if no room id was given
 	 *
	 */
        protected String getRootListName()
        {
            String strName = null;
            try
            {
                if (m_RoomId != null)
                {
                    IRoom room = (IRoom)getDfSession().getObject(new DfId(m_RoomId));
                    strName = ((IDfSysObject)room).getObjectName();
                }

            }
            catch (DfException dfe)
            {
                throw new WrapperRuntimeException("Failed to getthe Room object", dfe);
            }
            return strName;
        }

}
