/*
 * Hosts the new-room wizard, whose first contained component is a NewRoom that creates the room;
 * the container then points the other tabs at that room and numbers them. The room is saved before
 * the user confirms, so a successful create registers this container as a session-manager unbound
 * listener. OK or a successful cancel removes it again. If the session manager is unbound in
 * between, unbound hands the new manager to NewRoom so it can delete the uncommitted room.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewContainer;

import java.util.Iterator;

public class NewRoomContainer extends NewContainer implements IHttpSessionManagerUnboundListener
{
  private static final String  DEFAULT_NEW_ROOM_COMPONENT = "newroom";
  NewRoom m_newComponent = null;
  protected IRoomMembership m_roomMembership;
  protected String m_newObjectId;
  protected String              m_strNewObjectId = null;

  /******Initialize component*********/
  public void onInit(ArgumentList args)
  {
  	//new objects are of type dmc_room
    getContext().set("type", "dmc_room");
    // The type is placed in the context first so the inherited initialization finds dmc_room
    // there.
    super.onInit(args);
  }

   
  public IRoomMembership getRoomMembership(){
   try{
    IDfSession session = getDfSession();
    // Looks up the new room using its object id.
    NewRoom roomComponent = (NewRoom)getContainedComponents().get(0);
    // Fetches the room by the id the NewRoom component saved and casts it to IRoomMembership; a
    // DfException is rethrown unchecked.
    IRoomMembership membership = (IRoomMembership)session.getObject(new DfId(roomComponent.getNewObjectId()));
    return membership;
   } catch(DfException dfe) {
    throw new WrapperRuntimeException(dfe);
   } 
  }
  
  protected boolean createObject()
  {
    m_newComponent = (NewRoom)getContainedComponent();
    boolean created = m_newComponent.createNewRoom();
    if (created)
    {
      // Registered only after a successful create, so cleanup on unbind applies only to a room
      // that exists.
      SessionManagerHttpBinding.addHttpSessionUnboundListener(this);
      //refresh the new room id for all sub components
      updateComponentArgs();
      //number each remaining tab with its component title
      Tabbar currentTabbar = (Tabbar)getControl("tabs", Tabbar.class);
      Iterator tabs = currentTabbar.getTabs();
      // Counts every tab, the new-room tab included, so with tabs newroom, members and groups the
      // last two are numbered 2 and 3.
      int tabnumber = 0;
      String componentname, newname;
      while (tabs != null && tabs.hasNext())
      {
        Tab tab = (Tab) tabs.next();
        tabnumber++;
        componentname = tab.getName();
        if (! componentname.equals(getNewComponentName()))
        {
          // Each other tab is labelled with its component's MSG_TITLE when defined, otherwise with
          // the tab name.
          setCurrentComponent(componentname);
          Component component = getContainedComponent();
          removeFromNameIndex(component);
          if (component.stringExists("MSG_TITLE"))
            newname = component.getString("MSG_TITLE");
          else
            newname = componentname;
          numberTab(tab, newname, tabnumber);
        }
      }
    }
    return created;
  }


  /**
   * Replaces objectId and type in the contained components' arguments with the new room's id and
   * chosen type, adds multiselect, and copies id and type into the context so later tabs act on
   * the room.
   */
  private void updateComponentArgs(){
    ArgumentList args = getContainedComponentArgs();
    NewRoom onecomponent = (NewRoom)getContainedComponents().get(0);
    String objId = onecomponent.getNewObjectId();
    String objType = onecomponent.getNewType();
    //update only component args
    args.replace("objectId", objId);
    args.replace("type", objType);
    args.add("multiselect", "true");
    setContainedComponentArgs(args);
    //update context
    Context context = getContext();
    context.set("objectId", objId);
    context.set("type", objType);
  }
  
  //get the first room component
  protected String getNewComponentName()
  {
    // A configured newcomponentname overrides the default newroom; null or empty falls back.
    // createObject uses it to skip the creating tab when numbering.
    String newCompName = lookupString("newcomponentname");
    if (newCompName == null || newCompName.length() == 0)
      newCompName = DEFAULT_NEW_ROOM_COMPONENT;
    return newCompName;
  }


  //commit the changes, validate the new room and return to the caller
  public void onOk(Control source, ArgumentList args)
  {
    NewRoom component = (NewRoom)getContainedComponents().get(0);
    //commit local changes
    if (canCommitChanges())
    {
      if (onCommitChanges())
      {
        //Validate that the name has been set.
        boolean isValid = validateNameChange();
        if (isValid)
        {
          try
          {
            // Validates all attributes of the saved room. On a DfException the listener stays
            // registered, so the room is still deleted if the session manager is unbound.
            getDfSession().getObject(new DfId(component.getNewObjectId()))
              .getValidator().validateAll(null, false); 
            
            SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
            //return to caller
            setComponentReturn();
          }
          catch(DfException dfe)
          {
            Object args_[] = new Object[1];
            args_[0] = getDetailsMessage(dfe);
            WebComponentErrorService.getService().setNonFatalError(this,
              "MSG_VALIDATION_ERROR", args_, null);
          }
        }
      }
    }
  }
  
  private boolean validateNameChange()
  {
    boolean isValid = true;
    // Checks only once the user has moved to a tab other than the creating one, and reads the name
    // from the saved object. A null name, or one such as three spaces that trims to empty, is
    // invalid, and the error is posted on the NewRoom component.
    if (m_newComponent != null &&
        getContainedComponent() != m_newComponent)
    {
      final String newObjId = m_newComponent.getNewObjectId();
      try
      {
        //grab the name to check for its existence.
        IDfSysObject fldObj = (IDfSysObject)
          getDfSession().getObject(new DfId(newObjId));
        String objName = fldObj.getObjectName();
        if (objName == null)
        {
          isValid = false;
        }
        else
        {
          objName = objName.trim();
          if (objName.length() == 0)
          {
            //is not valid.
            isValid = false;
          }
        }
        if (!isValid)
          WebComponentErrorService.getService().setNonFatalError(
            m_newComponent, "MSG_MUST_HAVE_NAME", null);
      }
      catch (DfException ex)
      {
        throw new WrapperRuntimeException(ex);
      }

    }
    return isValid;
  }

  public boolean onCancelChanges()
  {
    boolean onCancelChanges = super.onCancelChanges();
    // The listener is removed only when the inherited cancel succeeds.
    if (onCancelChanges)
      SessionManagerHttpBinding.removeHttpSessionUnboundListener(this);
    return onCancelChanges;
  }

  /**
   * Gets the new session manager because sessions held here are no longer valid; NewRoom then
   * deletes its room with errors suppressed.
   */
  public void unbound(IDfSessionManager sessionManager)
  {
    if (m_newComponent != null)
      m_newComponent.onCancelChanges(sessionManager);
  }

}
