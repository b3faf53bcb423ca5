/*
 * Decides whether an object can be frozen, and freezes it. queryExecute first tries to answer from
 * the assembledFromId, isFrozenAssembly and lockOwner arguments. Only when one of the three is
 * missing does it load the object through ObjectCacheUtil and read the same three facts from the
 * repository. Both branches use isAssembly for the assembly test. execute loads the object by
 * objectId through the session, freezes and saves it, and reports success or failure with messages
 * from the class-wide resource bundle.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class FreezeAssemblyAction
  implements IActionPrecondition, IActionExecution
{
  private static final String RESOURCE_BUNDLE = "com.seldevia.webcomponent.library.actions.FreezeAssemblyNlsProp";
  /**
   * Built once when the class loads and shared by every instance; execute takes its
   * MSG_FREEZE_SUCCESS and MSG_FREEZE_FAILURE texts from here.
   */
  private static NlsResourceBundle m_nlsResourceBundle = new NlsResourceBundle("com.seldevia.webcomponent.library.actions.FreezeAssemblyNlsProp");

  public boolean queryExecute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component)
  {
    boolean canFreeze = false;
    String assembledFromId = arguments.get("assembledFromId");
    String isFrozenAssembly = arguments.get("isFrozenAssembly");
    String lockOwner = arguments.get("lockOwner");
    // The argument-only path needs all three values non-null; if any one is null, the object is
    // read from the repository instead.
    if ((assembledFromId != null) && (isFrozenAssembly != null) && (lockOwner != null))
    {
      int frozen = 0;
      try
      {
        // Any numeric value above zero counts as frozen, so "1" sets frozen while "0" or "-1"
        // leave it clear.
        if (Double.parseDouble(isFrozenAssembly) > 0.0D)
        {
          frozen = 1;
        }
      }
      catch (NumberFormatException numberFormatException)
      {
        // the flag may also be given as a boolean string
        if ((isFrozenAssembly.equalsIgnoreCase("t")) || (isFrozenAssembly.equalsIgnoreCase("true")))
        {
          frozen = 1;
        }
      }
      // The object is freezable only when it is not frozen, its assembledFromId is not a null id,
      // and lockOwner is empty (no lock holder).
      if ((frozen == 0) && (isAssembly(new DfId(assembledFromId))) && (lockOwner.length() == 0))
      {
        canFreeze = true;
      }
    }
    else
    {
      try
      {
        // A DfException here is rethrown unchecked as WrapperRuntimeException rather than turned
        // into a false answer.
        IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), arguments.get("objectId"));
        if ((!object.getHasFrozenAssembly()) && (object.getLockOwner().length() == 0) && (isAssembly(object.getAssembledFromId())))
        {
          canFreeze = true;
        }
      }
      catch (DfException dfException)
      {
        throw new WrapperRuntimeException("Failed to determine if object was a non-frozen assembly", dfException);
      }
    }
    return canFreeze;
  }

  public String[] getRequiredParams()
  {
    return new String[] { "objectId" };
  }

  public boolean execute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component, Map completionArgs)
  {
    boolean frozen = false;
    IDfSession session = component.getDfSession();
    try
    {
      String objectId = arguments.get("objectId");
      IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
      // The freeze is persisted only by save(). frozen becomes true only when both calls return
      // without a DfException.
      object.freeze(true);
      object.save();
      frozen = true;
    }
    catch (DfException dfException)
    {
			// On failure the exception text is added to the detailed message, and the method
			// returns false with no success message.
			MessageService.addDetailedMessage(m_nlsResourceBundle, "MSG_FREEZE_FAILURE", component, null, dfException.getMessage(), false);
    }
    if (frozen)
    {
			MessageService.addMessage(m_nlsResourceBundle, "MSG_FREEZE_SUCCESS", component, null);
    }
    return frozen;
  }

  /**
   * Returns true for any id that is not a null id; a null id gives false.
   */
  protected boolean isAssembly(IDfId containerId)
  {
    boolean isAssembly = false;
    if (!containerId.isNull())
    {
      isAssembly = true;
    }
    return isAssembly;
  }
}
