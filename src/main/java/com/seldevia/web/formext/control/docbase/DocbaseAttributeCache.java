/*
 * Caches, per request thread, data-dictionary typed objects for docbase attributes, along with
 * which form control shows which attribute and which attributes others depend on. The static
 * methods forward to a PageRequestListener held in a ThreadLocal, creating it on first use, so
 * each servlet thread works on its own maps without sharing them. The request hooks clear those
 * maps at the start and end of each request, but only for a thread that already has a listener.
 * Typed objects are keyed by docbase id, attribute, type and lifecycle. The control and dependency
 * maps are filled by updateAttributeAndDependentList and read by getPostServerEventControls and
 * isFormEmpty.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class DocbaseAttributeCache implements IRequestListener, 
                                              com.seldevia.web.form.IRequestListener
{
  /* ---------------------------------------------------------------------
     C L A S S   F I E L D S
     --------------------------------------------------------------------- */
  private static ThreadLocal s_threadRequestListenerStore = new ThreadLocal();

  /* ---------------------------------------------------------------------
     P U B L I C   M E T H O D S
     --------------------------------------------------------------------- */

  /**
   * Retieve attributes for a type
   * @param strAttribute Name of attribute we want to return
   * @param doObject DocbaseObject related to the displayed doclet
   */
  public static IDfTypedObject getDfTypedObject(String strAttribute,
                                                DocbaseObject doObject)
  {
    // Looks the typed object up in this thread's cache, fetching it from the object's session and
    // caching it on a miss.
    return getPageRequestListener(true).getDfTypedObject(strAttribute, doObject);
  }

  /**
   * Retieve attributes for a type
   * @param strAttribute Name of attribute we want to return
   * @param strDocbaseType
   * @param strLifecycleId
   * @param strLifecycleState
   * @param doMultiObjects DocbaseMultiObjects related to the displayed doclet
   */
  public static IDfTypedObject getDfTypedObject(String strAttribute,
                                                String strDocbaseType,
                                                String strLifecycleId,
                                                String strLifecycleState,
                                                DocbaseMultiObjects doMultiObjects)
  {
    // Only reads the cache: returns null unless updateDfTypedObjectList stored an entry under the
    // same key earlier in this request.
    return getPageRequestListener(true).getDfTypedObject(strAttribute,
                                                         strDocbaseType,
                                                         strLifecycleId,
                                                         strLifecycleState,
                                                         doMultiObjects);
  }

  /**
   * Retrieve attributes for a type
   * @param dfTypedObj
   * @param strAttribute Name of attribute we want to return
   * @param strDocbaseType
   * @param strLifecycleId
   * @param strLifecycleState
   * @param doMultiObjects DocbaseMultiObjects related to the displayed doclet
   */
  public static void updateDfTypedObjectList(IDfTypedObject dfTypedObj,
                                             String strAttribute,
                                             String strDocbaseType,
                                             String strLifecycleId,
                                             String strLifecycleState,
                                             DocbaseMultiObjects doMultiObjects)
  {
    // Stores the caller's typed object under the key built from the multi-objects session's
    // docbase id, so the matching getDfTypedObject overload can find it later.
    getPageRequestListener(true).updateDfTypeObjectList(dfTypedObj,
                                                        strAttribute,
                                                        strDocbaseType,
                                                        strLifecycleId,
                                                        strLifecycleState,
                                                        doMultiObjects);
  }

  /**
   * Returns an ArrayList of page controls that now have a pending post server event
   * due to the p_strAttribute passed in.
   */
  public static ArrayList getPostServerEventControls(String p_strAttribute,
                                                     String p_strControlName, IDfProperties dfProperties)
  {
    // Example: after updateAttributeAndDependentList("a", "ctrlA", properties listing "b"), a call
    // with attribute "b", control "ctrlB" and properties listing "a" returns [ctrlB, ctrlA].
    return getPageRequestListener(true).getPostServerEventControls(p_strAttribute,
                                                                   p_strControlName,
                                                                   dfProperties);
  }

  public static void updateAttributeAndDependentList(String p_strAttribute,
                                                     String p_strControlName,
                                                     IDfProperties dfProperties)
  {
    getPageRequestListener(true).
                                 updateAttributeAndDependentList(p_strAttribute,
                                                                 p_strControlName,
                                                                 dfProperties);
  }

  public static boolean isFormEmpty()
  {
    // True when no control has been registered for any attribute since the last cleanup.
    return getPageRequestListener(true).isFormEmpty();
  }

  /* ---------------------------------------------------------------------
     P R I V A T E   M E T H O D S
     --------------------------------------------------------------------- */
  private static synchronized PageRequestListener getPageRequestListener(boolean p_AutoCreate)
  {
    PageRequestListener prl = (PageRequestListener)s_threadRequestListenerStore.get();

    // With p_AutoCreate false, as in the request hooks, a thread that never used the cache gets
    // null and no listener is created for it.
    if(prl == null && p_AutoCreate)
    {
      prl = new PageRequestListener();
      s_threadRequestListenerStore.set(prl);
    }

    return (prl);
  }

  /**
   * Page-level notifications do no work; the cache is reset only by the request-level hooks below.
   */
  public void notifyStart(PageContext pageContext)
  {
  }

  public void notifyFinish(PageContext pageContext)
  {
  }

  public void notifyRequestStart(HttpServletRequest httpservletrequest,
                                 HttpServletResponse httpservletresponse)
  {
    // Passes false so a thread that never touched the cache is left without a listener.
    PageRequestListener prl = getPageRequestListener(false);

    if(prl != null)
      prl.notifyStart(httpservletrequest, httpservletresponse);

  }

  public void notifyRequestFinish(HttpServletRequest httpservletrequest,
                                  HttpServletResponse httpservletresponse)
  {
    PageRequestListener prl = getPageRequestListener(false);

    if(prl != null)
      prl.notifyFinish(httpservletrequest,httpservletresponse);
  }

  /* ---------------------------------------------------------------------
     N E S T E D   C L A S S E S
     --------------------------------------------------------------------- */
  private static class PageRequestListener
  {
    /* -------------------------------------------------------------------
       F I E L D S  &  C O N S T A N T S
       ------------------------------------------------------------------- */
    private static final String COMMA_SEPARATOR = ",";

    /**
     * Every attribute named in the dfProperties of any updateAttributeAndDependentList call during
     * the request.
     */
    private Set m_dependentAttributes = new HashSet(31);
    /**
     * Attribute name mapped to the name of the control last registered for it.
     */
    private Map m_attributesNames = new HashMap(31);
    /**
     * Typed objects keyed by the comma-joined string from buildDfTypedObjectKey.
     */
    private Map m_attributeTypedObjects = new HashMap(31);

    /* -------------------------------------------------------------------
       C O N S T R U C T O R S
       ------------------------------------------------------------------- */

    public PageRequestListener()
    {
      super();
    }

    /**
     * Reset's all the internal fields related to the previous request (if any)
     */
    public void notifyStart(HttpServletRequest httpservletrequest,
                            HttpServletResponse httpservletresponse)
    {
      if (Trace.DOCBASEATTR)
        Trace.println("DocbaseAttributeCache::notifyStart()");
      // Clears leftovers in case an earlier request on this thread ended without notifyFinish.
      cleanup();
    }

    /**
     * Clean up the data related to the just finished request
     */
    public void notifyFinish(HttpServletRequest httpservletrequest,
                             HttpServletResponse httpservletresponse)
    {
      cleanup();
    }

    private void cleanup()
    {
      m_attributesNames.clear();
      m_dependentAttributes.clear();
      m_attributeTypedObjects.clear();
    }

    public boolean isFormEmpty()
    {
      return(m_attributesNames.isEmpty());
    }

    /* -------------------------------------------------------------------
       P U B L I C  M E T H O D S
       ------------------------------------------------------------------- */
    /**
     * Retieve attributes for a type
     * @param strAttribute Name of attribute we want to return
     * @param doObject DocbaseObject related to the displayed doclet
     */
    public IDfTypedObject getDfTypedObject(String strAttribute,
                                           DocbaseObject doObject)
    {
      // The key is built from the object's own docbase id and lifecycle values before any docbase
      // switch or lifecycle clearing. A reference object is therefore cached under its local
      // identity even when its description comes from the source docbase.
      String strDocbaseId = doObject.getDocbaseId();
      String strDocbaseType = doObject.getType();
      String strLifecycleId = doObject.getLifecycleId();
      String strLifecycleState = doObject.getLifecycleState();
      String strAttrFingerPrint = buildDfTypedObjectKey(strDocbaseId,
          strAttribute,
          strDocbaseType,
          strLifecycleId,
          strLifecycleState);
      IDfTypedObject dfto = (IDfTypedObject)m_attributeTypedObjects.
          get(strAttrFingerPrint);
      String strDocbase = null;
      IDfSession ses = null;
      IDfSysObject sysObj = null; 
      try
      {
        ses = doObject.getDfSession();
        // if the object is in another docbase (normal or remote), we need to 
        // switch docbase.
        if ( doObject.isADocbaseObjectInstance() && doObject.getObjectId() != null )
        {
          IDfPersistentObject dfObj = doObject.getDfObject();
          if (dfObj instanceof IDfSysObject)
            sysObj = (IDfSysObject)dfObj;
          // Only reference objects get special handling: either the data dictionary is read from
          // the remote source, or the lifecycle is dropped when it belongs to a different docbase
          // than the session.
          if (sysObj != null && sysObj.isReference())
          {
            if (doObject.getReferenceDataDictionaryFromSource())
            {
              // Remembers the current docbase so the finally block can restore it; strDocbase
              // stays null unless this branch runs, and then no restore happens.
              strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
              String strDocbaseName = DocbaseUtils.getDocbaseNameFromId(sysObj.getRemoteId());
              // Switches only when the remote id maps to a non-empty docbase name, and then
              // fetches the session again for that docbase.
              if (strDocbaseName != null && strDocbaseName.length() > 0)
              {
                SessionManagerHttpBinding.setCurrentDocbase(strDocbaseName);
                ses = doObject.getDfSession();
              }
            }
            else
            {
              // An empty id or the fixed zero string is left alone; otherwise a lifecycle from
              // another docbase is cleared so getTypeDescription is called without it.
              if (strLifecycleId != null && strLifecycleId.length() > 0 
                && !strLifecycleId.equals("0000000000000000"))
              {
                String strLifecyDocbaseName = DocbaseUtils.getDocbaseNameFromId(new DfId(strLifecycleId));
                if (!ses.getDocbaseName().equals(strLifecyDocbaseName))
                {
                  strLifecycleId = null;
                  strLifecycleState = null;
                }
              }
            }
          }
        }

        // A cached entry bound to a different session than the current one is evicted and fetched
        // again, so an entry is reused only with the session it came from.
        if ((dfto != null) && (!dfto.getSession().getSessionId().equals(ses.getSessionId())))
        {
          m_attributeTypedObjects.remove(strAttrFingerPrint);
          dfto = null;
        }
        if(dfto == null)
        {
          String strXKey = null;
          // For a source-dictionary reference, the type name comes from the remote object fetched
          // through ses, which is the switched session when a switch happened; otherwise the
          // object's local type is used.
          if (sysObj != null && sysObj.isReference() && doObject.getReferenceDataDictionaryFromSource())
          {
            strXKey = ((IDfSysObject)ses.getObject(sysObj.getRemoteId())).getTypeName();
          }
          else
          {
            strXKey = strDocbaseType;
          }
          dfto = ses.
                 getTypeDescription(strXKey,
          strAttribute, new DfId(strLifecycleId), strLifecycleState);
          // Cached under the pre-switch key computed at the top of the method.
          m_attributeTypedObjects.put(strAttrFingerPrint, dfto);
        }
      }
      catch(DfException dfe)
      {
        // DfException is rethrown unchecked, and the finally block still restores the docbase.
        throw new WrapperRuntimeException("Failed to get dfTypedObject", dfe);
      }
      finally
      {
        if (strDocbase != null && strDocbase.length() > 0)
        {
          SessionManagerHttpBinding.setCurrentDocbase(strDocbase);
        }
      }
      return(dfto);
    }

    /**
     * Retieve attributes for a type
     * @param strAttribute Name of attribute we want to return
     * @param strDocbaseType
     * @param strLifecycleId
     * @param strLifecycleState
     * @param doMultiObjects DocbaseMultiObjects related to the displayed doclet
     */
    public IDfTypedObject getDfTypedObject(String strAttribute,
                                           String strDocbaseType,
                                           String strLifecycleId,
                                           String strLifecycleState,
                                           DocbaseMultiObjects doMultiObjects)
    {
      IDfTypedObject dfto = null;

      try
      {
        // Uses the multi-objects session's docbase id, as updateDfTypeObjectList does, so both
        // compute the same key for the same arguments.
        String strDocbaseId = doMultiObjects.getDfSession().getDocbaseId();
        String strAttrFingerPrint = buildDfTypedObjectKey(strDocbaseId,
            strAttribute,
            strDocbaseType,
            strLifecycleId,
            strLifecycleState);

        dfto = (IDfTypedObject)m_attributeTypedObjects.get(strAttrFingerPrint);
      }
      catch(DfException dfe)
      {
        throw new WrapperRuntimeException("Failed to get dfTypedObject", dfe);
      }
      return(dfto);
    }

    /**
     * Retrieve attributes for a type
     * @param dfTypedObj
     * @param strAttribute Name of attribute we want to return
     * @param strDocbaseType
     * @param strLifecycleId
     * @param strLifecycleState
     * @param doMultiObjects DocbaseMultiObjects related to the displayed doclet
     */
    public void updateDfTypeObjectList(IDfTypedObject dfTypedObj,
                                       String strAttribute,
                                       String strDocbaseType,
                                       String strLifecycleId,
                                       String strLifecycleState,
                                       DocbaseMultiObjects doMultiObjects)
    {
      try
      {
        String strDocbaseId = doMultiObjects.getDfSession().getDocbaseId();
        String strAttrFingerPrint = buildDfTypedObjectKey(strDocbaseId,
            strAttribute,
            strDocbaseType,
            strLifecycleId,
            strLifecycleState);

        m_attributeTypedObjects.put(strAttrFingerPrint, dfTypedObj);
      }
      catch(DfException dfe)
      {
        throw new WrapperRuntimeException("Failed to update dfTypedObject cache", dfe);
      }
    }

    public ArrayList getPostServerEventControls(String p_strAttribute,
                                                String p_strControlName,
                                                IDfProperties dfProperties)
    {
      ArrayList controls = new ArrayList(10);
      try
      {
        // The calling control itself needs an event when its attribute was listed as a dependency
        // by any registered control.
        if(p_strControlName != null &&
           m_dependentAttributes.contains(p_strAttribute))
          controls.add(p_strControlName);

        if(dfProperties != null)
        {
          IDfList idflist = dfProperties.getProperties();
          int count = idflist.getCount();
          for(int i = 0; i < count; i++)
          {
            // Each listed attribute that has a registered control adds that control's name, so a
            // name can appear more than once when several listed attributes map to it.
            String strAttribute = idflist.getString(i);
            if(m_attributesNames.containsKey(strAttribute))
              controls.add(m_attributesNames.get(strAttribute));

          }
        }
        return(controls);
      }
      catch(DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
    }

    public void updateAttributeAndDependentList(String p_strAttribute,
                                                String p_strControlName,
                                                IDfProperties dfProperties)
    {
      try
      {
        // Either branch leaves the attribute mapped to the latest control name, so the last
        // registration wins.
        if(!m_attributesNames.containsKey(p_strAttribute))
        {
          m_attributesNames.put(p_strAttribute,p_strControlName);

          if (Trace.DOCBASEATTR)
            Trace.println("\tm_attributesNames.put.  Attr: "+p_strAttribute + "; name: " + p_strControlName);

        }
        else
        {
          if (Trace.DOCBASEATTR)
            Trace.println("\tm_attributesNames.remove");
          m_attributesNames.remove(p_strAttribute);
          m_attributesNames.put(p_strAttribute,p_strControlName);

          if (Trace.DOCBASEATTR)
            Trace.println("\tm_attributesNames.put.  Attr: "+p_strAttribute + "; name: " + p_strControlName);

        }

        if(dfProperties != null)
        {
          // Dependency attributes only accumulate; nothing removes them before cleanup.
          IDfList idflist = dfProperties.getProperties();
          int count = idflist.getCount();
          for(int j = 0; j < count; j++)
          {
            String attr = idflist.getString(j);
            if(!m_dependentAttributes.contains(attr))
            {
              m_dependentAttributes.add(attr);
              if (Trace.DOCBASEATTR)
                Trace.println("\tm_dependentAttributes.add.  DepAttr: "+attr);
            }
          }
        }
      }
      catch(DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
    }

    /**
     * For docbase id "d1", attribute "title", type "doc", lifecycle id "L1" and state "S1", the
     * key is "d1,title,doc,L1,S1". When the lifecycle id equals the zero string, the key is just
     * "d1,title,doc". The lifecycle id must be non-null because equals is called on it, while
     * other null arguments are appended as the text null.
     */
    private String buildDfTypedObjectKey(String p_strDocbaseId,
                                         String p_strAttribute,
                                         String p_strDocbaseType,
                                         String p_strLifecycleId,
                                         String p_strLifecycleState)
    {
      StringBuffer key = new StringBuffer(128);

      key.append(p_strDocbaseId)
          .append(COMMA_SEPARATOR)
          .append(p_strAttribute)
          .append(COMMA_SEPARATOR)
          .append(p_strDocbaseType);

      if(!p_strLifecycleId.equals("0000000000000000"))
      {
        key.append(COMMA_SEPARATOR)
            .append(p_strLifecycleId)
            .append(COMMA_SEPARATOR)
            .append(p_strLifecycleState);
      }

      return(key.toString());
    }   
  }   
}
