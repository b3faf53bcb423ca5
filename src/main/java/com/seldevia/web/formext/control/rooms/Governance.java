package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfDocbaseConstants;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;

/**
 * Provides utility methods to determine the governance of sysobjects.
 */
public class Governance
{

  /**
   * Indicates whether or not the specified sysobject is governed.
   *
   * @param object
   * @return true if the object is governed.
   */
  public static boolean isGoverned(IDfTypedObject object)
  {
    try
    {
      IDfId roomId = extractRoomId(object);
      // A null reference and the null id both count as not governed.
      return roomId != null && !roomId.isNull();
    }
    catch (DfException ex)
    {
      // DfException is checked, so it is wrapped to let callers use this without a throws clause.
      throw new WrapperRuntimeException(ex);
    }
  }

  /**
   * Indicates if the governing room of an object is the specified room.
   *
   * @param object
   * @param roomId Object id of a room.
   * @return true if the object is governed by the room, false otherwise.
   */
  public static boolean isGovernedBy(IDfTypedObject object,
                                     IDfId roomId)
  {
    try
    {
      IDfId governingRoomId = Governance.extractRoomId(object);
      // An ungoverned object is governed by no room, whatever roomId is.
      if (governingRoomId==null||governingRoomId.isNull())
      {
        return false;
      }

      // Check for nullness in case caller was misguided
      if (roomId == null || roomId.isNull())
      {
        return false;
      }
      
      // Governed by this room if both ids are the same.
      return roomId.equals(governingRoomId);
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }
  }

  /**
   * Obtains the id of the room which governs the specified sysobject. The null
   * id is returned if the object is not governed.
   *
   * @param object
   * @return The object id of the room which governs the sysobject.
   */
  public static IDfId getRoomId(IDfTypedObject object)
  {
    try
    {
      IDfId roomId = extractRoomId(object);
      if (roomId != null && !roomId.isNull())
      {
        return roomId;
      }
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }

    // Never returns null. Ungoverned objects get DF_NULLID, so callers can call isNull() on the
    // result directly.
    return DfId.DF_NULLID;
  }

  /**
   * Extract the room id from an object. May be the null id if the object is not
   * governed.
   *
   * @param object
   * @return The id of the room that refers to this object.
   * @throws DfException
   */
  private static IDfId extractRoomId(IDfTypedObject object)
    throws DfException
  {
    IDfId roomId = null;

    // The repository version decides where governance is stored: an aspect attribute on 6.0, a
    // prefixed repeating value on 5.3.
    if (CollaborationService.getInstance().isD6RoomsAvailable())
    {
      roomId = extractRoomId60Repository(object);
    }
    else
    {
      roomId = extractRoomIdFrom53Repository(object);
    }

    return roomId;
  }

  /**
   * Reads the governing room id from the room aspect attribute, or returns the
   * object's own id if it is a room.
   *
   * @param object
   */
  private static IDfId extractRoomId60Repository(IDfTypedObject object)
    throws DfException
  {
    // The aspect attribute is checked first, so an object carrying it reports that value even if
    // it is itself a room.
    if (object.hasAttr("dmc_room_aspect.a_gov_room_id"))
    {
      return object.getId("dmc_room_aspect.a_gov_room_id");
    }
    else if (object instanceof IRoom)
    {
      // A room is treated as governed by itself.
      return object.getObjectId();
    }
    else if (object.hasAttr(DfDocbaseConstants.R_OBJECT_TYPE) &&
        object.getString(DfDocbaseConstants.R_OBJECT_TYPE).equals("dmc_room"))
    {
      // Covers rows such as query results that are not IRoom instances but report the dmc_room
      // type.
      return object.getId(DfDocbaseConstants.R_OBJECT_ID);
  }
    return DfId.DF_NULLID;
  }

  /**
   * Assumes that this object is based on dm_sysobject type.
   *
   * @param object
   */
  private static IDfId extractRoomIdFrom53Repository(IDfTypedObject object)
    throws DfException
  {
    IDfId roomId = null;
    String keyAndRoomId;
    String roomIdText;

    int i;
    int count = object.getValueCount("a_extended_properties");
    for (i = 0; i < count; i++)
    {
      keyAndRoomId = object.getRepeatingString("a_extended_properties", i);
      // The prefix must be at index 0; a value that contains it further along is ignored.
      int j = keyAndRoomId.indexOf("gov_room_");
      if (j == 0)
      {
        // The value starts with the governing room prefix; the rest is the room id.
        int n = j + "gov_room_".length();
        // The prefix is 9 characters, so "gov_room_abc" gives the id text "abc". Only the first
        // matching value counts.
        roomIdText = keyAndRoomId.substring(n);
        roomId = new DfId(roomIdText);
        return roomId;
  }
    }
    // No matching value, including an attribute with zero values, gives the null id rather than
    // null.
    return DfId.DF_NULLID;
  }

  /**
   * Returns the name of the attribute used to track object governance. This is
   * dependent on whether we're using a 6.0 or 5.3 docbase.
   *
   * @param session
   * @return name of the iterable attribute used for governance
   */
  public static String getGovernanceAttributeName(IDfSession session)
  {
    // Must stay in step with extractRoomId, since queries select this attribute and read it back
    // through Governance.getRoomId.
    if (CollaborationService.getInstance().isD6RoomsAvailable())
    {
      return "dmc_room_aspect.a_gov_room_id";
    }
    else
    {
      return "a_extended_properties";
    }
  }
}
