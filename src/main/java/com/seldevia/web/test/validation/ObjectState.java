/*
 * Snapshots every attribute of one repository object as strings, keyed by attribute name, at
 * construction time. The constructor opens a session for the repository that the object ID belongs
 * to, reads each attribute through the persistent object, and releases the session afterwards.
 * Later changes to the object are not reflected, so comparing two instances shows what changed
 * between them.
 */
package com.seldevia.web.test.validation;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class to represent the current state of a repository object.
 */
public class ObjectState
{
  /**
   * Stays empty when the ID fails the check in initializeAttrValueMap. In that case getAttrs
   * yields nothing and getValue returns null for every name.
   */
  private Map m_attrValueMap = new HashMap();
  private String m_objectId = null;

  public ObjectState(String objectId)
  {
    m_objectId = objectId;

    initializeAttrValueMap();
  }

  public Set getAttrs()
  {
    return m_attrValueMap.keySet();
  }

  public String getValue(String attrName)
  {
    return (String)m_attrValueMap.get(attrName);
  }

  private void initializeAttrValueMap()
  {
    // The repository is derived from the ID itself. IDs that are null, not exactly 16 characters
    // long, or equal to the excluded value are not looked up.
    if( (m_objectId == null) || (m_objectId.length() != 16) || (m_objectId.equals("0000000000000000")) )
    {
      // Nothing to do here since there is no way of knowing what repository this object ID would be associated with.
    }
    else
    {
      IDfClientX dfcClientX = DfcUtils.getClientX();
      IDfSessionManager sessionManager = null;
      IDfSession session = null;

      try
      {
        IDfClient dfcClient = dfcClientX.getLocalClient();
        IDfId objectId = dfcClientX.getId(m_objectId);
        String repositoryName = dfcClient.getDocbaseNameFromId(objectId);
        sessionManager = SessionManagerHttpBinding.getSessionManager();
        session = sessionManager.getSession(repositoryName);

        IDfPersistentObject persistentObject = session.getObject(objectId);

        int attributeCount = persistentObject.getAttrCount();
        IDfAttr attribute = null;
        String attrName = null;
        String attrVal = null;

        for( int i = 0; i < attributeCount; i++ )
        {
          attribute = persistentObject.getAttr(i);
          attrName = attribute.getName();

          if( attribute.isRepeating() )
          {
            // Repeating values are joined into a single string. Values x and y become "x,y", so
            // differences in order or count change the stored value.
            attrVal = persistentObject.getAllRepeatingStrings(attrName, ",");
          }
          else
          {
            attrVal = persistentObject.getString(attrName);
          }

          m_attrValueMap.put(attrName, attrVal);
        }
      }
      catch( DfException e )
      {
        // Repository errors are rethrown unchecked, so a constructor failure reaches the caller
        // and no partial snapshot is returned.
        throw new WrapperRuntimeException("Error occurred getting ObjectState for test validation", e);
      }
      finally
      {
        // The session is released only if it was obtained. A failure before getSession leaves
        // nothing to release.
        if( session != null )
        {
          sessionManager.release(session);
        }
      }
    }
  }
}
