/*
 * Creates a private group inside a room from a name and description form, refusing a display name
 * that a group of that room already uses. validate runs the duplicate query and stores the result
 * in m_bDuplicateName, which getIsValid reads. For that reason onCommitChanges calls them in that
 * order before creating. When a groupName argument is given, the new group also becomes a member
 * of that existing group.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

public class NewRoomGroup extends Component
{
  private String   m_strRoomId = null;
  private String   m_groupName = null;
  /**
   * Set after a successful create so validate stops running the duplicate check, which would
   * otherwise match the new group itself.
   */
  private boolean  m_groupCreated = false;
  private boolean  m_bDuplicateName = false;

  public static final String GROUP_NAME_CTRL = "new_group_name";
  public static final String GROUP_DESC_CTRL = "new_group_desc";
  public static final String DUP_NAME_LABEL = "duplicate_name";



  public void onInit(ArgumentList args)
  {
    m_strRoomId = args.get("objectId");
    m_groupName = args.get("groupName");
    super.onInit(args);

    Label oLabel = (Label)getControl(DUP_NAME_LABEL, Label.class);
    oLabel.setVisible(false);
  }



  public boolean onCommitChanges()
  {
    validate();
    if (getIsValid())
      return createNewGroup();
    else
      return false;

  }

  public void validate()
  {
    super.validate();

    Label oLabel = (Label)getControl(DUP_NAME_LABEL, Label.class);
    if ((!m_groupCreated) && isDuplicateName())
      oLabel.setVisible(true);
    else
      oLabel.setVisible(false);
  }

  public boolean getIsValid()
  {
    return super.getIsValid() && (!m_bDuplicateName);
  }

  private boolean createNewGroup()
  {
    boolean success = true;


    try
    {
      Text groupname = (com.seldevia.web.form.control.Text)getControl(GROUP_NAME_CTRL, Text.class);
      TextArea desc = (com.seldevia.web.form.control.TextArea)getControl(GROUP_DESC_CTRL, TextArea.class);

      String strGroupName = groupname.getValue();
      String strGroupDesc = desc.getValue();


      // objectId names the room; createPrivateGroup makes the group under it and saveChanges
      // persists the room's membership changes.
      IRoomMembership roomMembership = (IRoomMembership)getDfSession().getObject(new DfId(m_strRoomId));
      IDfGroup newGroup = roomMembership.createPrivateGroup(strGroupName);

      newGroup.setDescription(strGroupDesc);
      roomMembership.saveChanges();
      m_groupCreated = true;
      // Cleared so getIsValid stays true if validation runs again.
      m_bDuplicateName = false;

      if (m_groupName != null)
      {
        // The new group is added to the parent group by its group name.
        IDfGroup groups = this.getDfSession().getGroup(m_groupName);
        groups.addGroup(newGroup.getGroupName());
        groups.save();
      }
     }
     catch(DfException e)
     {
       success = false;
       // Any failure is rethrown unchecked instead of being reported as false.
       throw new WrapperRuntimeException(e);
     }

     return success;
  }


  /**
  * Return true if there is a group with the specified display name
  * in the current room.
  */

  private boolean isDuplicateName()
  {
    // Reset on every call so an earlier result does not outlive a name edit.
    m_bDuplicateName = false;

    Text oName = (Text)getControl(GROUP_NAME_CTRL, Text.class);
    String strName = oName.getValue();

    // With no room id or an empty name the query is skipped and false is returned.
    if ((m_strRoomId != null) && (m_strRoomId.length() > 0))
    {
      if ((strName != null) && (strName.length() > 0))
      {
        StringBuffer buf = new StringBuffer();
        buf.append("select group_name from dm_group where group_native_room_id = '");
        // Single quotes are doubled for the DQL literal, so O'Neil becomes 'O''Neil'.
        buf.append(m_strRoomId.replace("'", "''"));
        buf.append("' and group_display_name = '");
        buf.append(strName.replace("'", "''"));
        buf.append("'");

        IDfQuery oQuery = DfcUtils.getClientX().getQuery();
        oQuery.setDQL(buf.toString());

        IDfCollection oResults = null;
        // A failed query, like a failed close, counts as no duplicate.
        try
        {
          oResults = oQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
          if(oResults.next())
            m_bDuplicateName = true;
        }
        catch(DfException oEx1)
        {
          // just return m_bDuplicateName == false
        }
        finally
        {
          try
          {
            if(oResults != null)
              oResults.close();
          }
          catch(DfException oE2)
          {
          }
        }
      }
    }

    return m_bDuplicateName;
  }

}
