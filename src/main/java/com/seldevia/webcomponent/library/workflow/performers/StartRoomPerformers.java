package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.List;

/**
 * Start-workflow variant that, when every attachment belongs to the same room, uses room-limited
 * locators.
 */
public class StartRoomPerformers extends StartPerformers
{
  /**
   * Set by the first room id found and then kept for later checks; it is cleared at the start of
   * each room workflow check.
   */
  private String m_roomId;

  @Override
  protected void invokeRecipientLocator(String locatorName, ArgumentList args)
  {
    if (isRoomWfFromWfContainer(getStartWorkflowState()))
    {
      // When applying security on the group or user the roomId and "nobuiltingroups" is needed.
      args.add("nobuiltingroups", "true");
      args.add("roomId", m_roomId);
      // Replace the locator name to a room locator service
      locatorName = "roomuserorgrouplocatorcontainer";
    }
    super.invokeRecipientLocator(locatorName, args);
  }

  /**
   * invokeGroupOnlyLocator
   * Invoke the group-only locator component; for a room workflow the
   * room group locator is used instead and the room constraint is passed.
   *
   * @param locatorName String
   * @param args ArgumentList
   */
  @Override
  protected void invokeGroupOnlyLocator(String locatorName, ArgumentList args)
  {
    if (isRoomWfFromWfContainer(getStartWorkflowState()))
    {
      // When applying security on the group or user the roomId and "nobuiltingroups" is needed.
      args.add("nobuiltingroups", "true");
      args.add("roomId", m_roomId);
      // Replace the locator name to a room locator service
      locatorName = "roomgrouplocatorcontainer";
    }
    super.invokeGroupOnlyLocator(locatorName, args);
  }

  private boolean isRoomWfFromWfContainer(StartWorkflowState state)
  {
    m_roomId = null;
    try
    {
      List attachments = state.getAttachments();

      // Workflow attachments are checked first, then each package's documents; any document with
      // no room, or from another room, makes this false.
      if (state.getWorkflowAttachmentCount() > 0 && !checkWfAttachmentsFromWfState(state, getDfSession()))
      {
        return false;
      }
      for (int j = 0; j < attachments.size(); j++)
      {
        StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState) attachments.get(j);
        IDfList docs = getDocs(attachment);
        if (!check(docs))
        {
          return false;
        }
      }
    }
    catch (Exception ex)
    {
      throw new WrapperRuntimeException(ex);
    }

    // No attachments at all leave m_roomId null, so the workflow is not treated as a room
    // workflow.
    return(m_roomId != null);
  }

  private IDfList getDocs(StartWorkflowState.AttachmentState att)
          throws DfException
  {
    String propertyName = "a_extended_properties";
    // Where D6 rooms are available, the room id is read from the room aspect attribute; otherwise
    // a_extended_properties is used.
    if (CollaborationService.getInstance().isD6RoomsAvailable())
    {
      propertyName = "dmc_room_aspect.a_gov_room_id";
    }
    return att.getDocumentsEx(getDfSession(), propertyName);
  }

  private boolean check(IDfList docs) throws DfException
  {
    for (int i = 0; i < docs.getCount(); i++)
    {
      IDfId roomId = Governance.getRoomId((IDfTypedObject) docs.get(i));
      if (roomId.isNull())
      {
        return false;
      }
      else if (!checkRoomId(roomId.toString()))
      {
        return false;
      }
    }
    return(m_roomId != null);
  }

  /**
   * checkWfAttachmentsFromWfState
   * Returns true only if all the workflow attachments are from the
   * same room. It will also populate the roomId.
   * If a workflow attachment is not from any room, it will return false.
   *
   * @param state StartWorkflowState
   * @param session IDfSession
   * @return boolean
   * @throws DfException
   */
  private boolean checkWfAttachmentsFromWfState(
          StartWorkflowState state, IDfSession session) throws DfException
  {
    int count = state.getWorkflowAttachmentCount();
    for (int i = 0; i < count; i++)
    {
      IDfId attId = state.getWorkflowAttachmentId(i);
      IDfTypedObject attObj = session.getObject(attId);
      IDfId roomId = Governance.getRoomId(attObj);
      if (roomId.isNull())
      {
        return false;
      }
      else if (!checkRoomId(roomId.toString()))
      {
        return false;
      }
    }
    return(m_roomId != null);
  }

  /**
   * The first id is stored and each later id must equal it; for example rooms A, A, B give true,
   * true, false.
   */
  private boolean checkRoomId(String rooId)
  {
    if (m_roomId == null)
    {
      m_roomId = rooId;
    }
    else if (!m_roomId.equals(rooId))
    {
      return false;
    }
    return true;
  }
}
