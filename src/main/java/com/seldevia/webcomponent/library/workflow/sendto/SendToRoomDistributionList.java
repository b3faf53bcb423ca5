/*
 * Limits recipient picking to one room when every selected document is governed by that same room.
 * After each change to the document set, postDocumentChangeProcessing checks each document's room
 * and keeps the shared room id. invokeRecipientLocator then switches to the room locator with that
 * id, or falls back to the base locator.
 */
package com.seldevia.webcomponent.library.workflow.sendto;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.control.rooms.Governance;

public class SendToRoomDistributionList extends SendToDistributionList
{
    private String m_roomId;
    private boolean m_useRoomList = true;

    protected void invokeRecipientLocator(String locatorTypeName, ArgumentList args)
    {
        if (m_useRoomList)
        {
            args.add("nobuiltingroups", "true");
            args.add("roomId", m_roomId);
            locatorTypeName = "roomuserorgrouplocatorcontainer";
        }

        super.invokeRecipientLocator(locatorTypeName, args);
    }

    /**
     * The first governed document fixes m_roomId; a document with no room, or in a different room,
     * turns the room list off. A DfException reports its message id and leaves both fields as they
     * were.
     */
    private void checkRoomGovernance(String docId)
    {
        try
        {
            IDfPersistentObject dfObject = getDfSession().getObject(new DfId(docId));
            IDfId roomId = Governance.getRoomId(dfObject);
            if (roomId.isNull())
            {
                m_useRoomList = false;
                return;
            }

            if (m_roomId == null)
                m_roomId = roomId.toString();
            else if (!m_roomId.equals(roomId.toString()))
                m_useRoomList = false;
        }
        catch (DfException dfcerror)
        {
            setErrorMessage(dfcerror.getMessageId());
        }
    }

    protected void postDocumentChangeProcessing()
    {
        try
        {
            m_useRoomList = true;
            m_roomId = null;

            IDfList docs = getDocIds();
            // State is reset first, and the loop stops as soon as one document turns the room list
            // off.
            for (int i=0, count=docs.getCount(); i<count && m_useRoomList; i++)
                checkRoomGovernance(docs.getId(i).toString());
       }
        catch (DfException dfcerror)
        {
            setErrorMessage(dfcerror.getMessageId());
        }

    }
}
