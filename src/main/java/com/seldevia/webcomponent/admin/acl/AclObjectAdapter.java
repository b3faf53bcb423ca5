/*
 * Wraps an ACL so the generic object adapter can edit it: object_name and description go to the
 * ACL's own setters, and every named attribute is also passed to the base class. save does nothing
 * here.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.admin.docbase.ObjectAdapter;

import java.util.List;

// AclObjectAdapter allows viewing/updating of dmi_object properties for dm_acl objects
public class AclObjectAdapter extends ObjectAdapter
{
  private IDfACL m_aclObject = null;

  public AclObjectAdapter(IDfACL theObject)
  {
    super(theObject);
    m_aclObject = theObject;
  }

  public List getAttributeValue(String theAttributeName)
  {
    return super.getAttributeValue(theAttributeName);
  }

  public void setAttributeValue(String theAttributeName, List theValueList)
  {
    try
    {
      // Only the first list element is used; an empty list throws from get(0), and a null
      // attribute name skips both the setters and the base call.
      String singleValue = (String)theValueList.get(0);
      if(null != theAttributeName)
      {
        if(theAttributeName.equals("object_name"))
          m_aclObject.setObjectName(singleValue);
        else
          if(theAttributeName.equals("description"))
            m_aclObject.setDescription(singleValue);

        super.setAttributeValue(theAttributeName, theValueList);
      }
    }
    catch(DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }
  }

  public void save()
  {
    // Do nothing.
  }
}
