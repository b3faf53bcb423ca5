/*
 * Wraps the library request form in a dialog. onInit decodes each selected object's arguments,
 * records its id and checks that it carries the dmc_prm_chargeoutable aspect. When all objects
 * pass and only self chargeout is allowed, it also requires the current user to have exactly one
 * contact. A failed check opens an error prompt whose OK closes the component. On commit it lets
 * the contained form validate and, if that succeeds, attaches the collected ids to the form's bean
 * and creates the request through ILibraryService.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.records.prm.ILibraryService;
import com.seldevia.records.prm.LibraryRequestBean;
import com.seldevia.records.rps.IContactService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MakeLibraryRequestContainer extends DialogContainer
{
  /**
   * Holds every selected id in argument order, including objects that failed the aspect check; the
   * list serves as both target and pending ids.
   */
  protected List<IDfId> m_targetObjectIds = new ArrayList<>();

  /**
   * Collects the selected objects and checks that they can be charged out
   * and that the current user has exactly one contact
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    String[] componentArgStrings = args.getValues("componentArgs");
    ArgumentList[] componentArgList = new ArgumentList[componentArgStrings.length];

    // One object without the aspect fails the whole selection, but the loop goes on so every id is
    // still collected.
    boolean validChargeoutableObjectSelected = true;
    for (int i = 0; i < componentArgStrings.length; i++)
    {
      String objectId;
      componentArgList[i] = ArgumentList.decode(componentArgStrings[i]);
      objectId = componentArgList[i].get("objectId");

      DfId dfId = new DfId(objectId);
      try
      {
        IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(dfId);
        if (!isAspectApplied(sysObject, "dmc_prm_chargeoutable"))
        {
          validChargeoutableObjectSelected = false;
        }
      }
      catch (DfException e1)
      {
        throw new WrapperRuntimeException(e1);
      }

      m_targetObjectIds.add(dfId);
    }

    if (!validChargeoutableObjectSelected)
    {
      displayPrompt(getString("MSG_AN_OBJECT_IS_NOT_CHARGEOUTABLE"));
    }
    else
    {
      // Always true here, so the contact check runs whenever every object passed; subclasses can
      // return false to skip it.
      if (canOnlyDoSelfChargeout())
      {
        try
        {
          IContactService contactService = (IContactService)DfClient.getLocalClient().newModule(
            getDfSession().getDocbaseName(), 
            IContactService.class.getName(), 
            getDfSession().getSessionManager());

          List contactIds = contactService.getContactsByUserId(getDfSession().getUser(null).getObjectId());
          // Only exactly one contact lets the form fill in the requestor, so zero and several are
          // both reported.
          if (contactIds.isEmpty())
            displayPrompt(getString("MSG_CANNOT_FIND_CONTACT"));
          else if (contactIds.size() > 1) {
            displayPrompt(getString("MSG_MORE_THAN_ONE_CONTACT"));
          }
        }
        catch (DfException e) {
          throw new WrapperRuntimeException(e);
        }
      }
    }
  }

  protected boolean canOnlyDoSelfChargeout()
  {
    return true;
  }

  private void displayPrompt(String message)
  {
    ArgumentList aList = new ArgumentList();
    aList.add("title", getString("MSG_ERROR"));
    aList.add("icon", "stop");
    aList.add("message", message);
    aList.add("button", new String[] { "ok" });
    // The prompt runs nested, and pressing ok ends this container through setComponentReturn.
    setComponentNested("prompt", aList, getContext(), new IReturnListener()
    {
      public void onReturn(Form form, Map arg)
      {
        Object button = arg.get("button");
        if (button.equals("ok"))
          MakeLibraryRequestContainer.this.setComponentReturn();
      }
    });
  }

  /**
   * Scans the aspect names from the internal interface for an exact, case-sensitive match and
   * stops at the first hit.
   */
  private static boolean isAspectApplied(IDfSysObject sysObject, String aspectName) throws DfException {
    boolean rc = false;
    IDfSysObjectInternal objInt = (IDfSysObjectInternal)sysObject;
    IDfList aspects = objInt.getAspects();
    for (int i = 0; i < aspects.getCount(); i++) {
      String curAspect = (String)aspects.get(i);
      if (curAspect.equals(aspectName))
      {
        rc = true;
        break;
      }
    }
    return rc;
  }

  public boolean onCommitChanges()
  {
    Component mainComponent = getContainedComponent();
    // A false result from the form's own validation and name checks keeps the dialog open and
    // creates nothing.
    if (mainComponent.onCommitChanges())
    {
      LibraryRequestBean requestBean = ((MakeLibraryRequest)mainComponent).getLibraryRequestBean();

      if (requestBean != null)
      {
        requestBean.setTargetObjectIds(m_targetObjectIds);
        requestBean.setPendingTargetIds(m_targetObjectIds);

        createLibraryRequestObject(requestBean);
      }
      return true;
    }
    return false;
  }

  /**
   * Creates the request, then loads it only to read its name for the success message; a
   * DfException is rethrown unchecked, so the message is not added.
   */
  private void createLibraryRequestObject(LibraryRequestBean requestBean)
  {
    Object[] messageArgs = new Object[1];
    try
    {
      ILibraryService libraryService = (ILibraryService)DfClient.getLocalClient().newModule(
        getDfSession().getDocbaseName(), 
        ILibraryService.class.getName(), 
        getDfSession().getSessionManager());

      IDfId libraryRequestId = libraryService.createLibraryRequest(requestBean);

      IDfSysObject libraryRequest = (IDfSysObject)getDfSession().getObject(libraryRequestId);

      messageArgs[0] = libraryRequest.getObjectName();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    MessageService.addMessage(this, "MSG_CREATE_LIBRARY_REQUEST_SUCCESS", messageArgs);
  }

  /**
   * Counts every collected id, including objects that failed the chargeout check.
   */
  public int getNumberOfObjectSelected()
  {
    return m_targetObjectIds.size();
  }
}
