/*
 * Blocks an action when the object's type name appears in a disallow child of the action's config
 * element, and allows it otherwise.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskSpaceSendLocatorObjectTypePrecondition implements IActionPrecondition
{
  protected static final String ELEM_NAME_DISALLOW = "disallow"; //$NON-NLS-1$
  
  public String[] getRequiredParams()
  {
    return new String[] { "objectId" }; //$NON-NLS-1$
  }

  public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList args, Context context, Component component)
  {
    boolean bRetVal = true;
    String sObjectId = args.get("objectId"); //$NON-NLS-1$
    String typeName = TypeUtil.getObjectType(sObjectId);

    // The match is an exact, case-sensitive string compare against the type name, so subtypes of a
    // disallowed type are not blocked unless they are listed themselves.
    List<String> list = getDisallowedObjectTypenames(configElement);
    if (list.size() == 0)
    {
      // nothing is disallowed
    }
    else if (list.contains(typeName))
    {
      // the object type is explicitly disallowed
        bRetVal = false;
    }
    return bRetVal;
  }

  /**
   * Collects the text value of every direct child element named disallow, in config order.
   * Duplicates are kept, and having no such children gives an empty list.
   */
  protected List<String> getDisallowedObjectTypenames(IConfigElement configElement)
  {
    List<String> list = new ArrayList<String>();
    IConfigElement childElem = null;
    for (Iterator i = configElement.getChildElements(); i.hasNext();)
    {
      childElem = (IConfigElement) i.next();
      if (ELEM_NAME_DISALLOW.equals(childElem.getName()))
      {
        list.add(childElem.getValue());
      }
    }
    return list;
  }
}
