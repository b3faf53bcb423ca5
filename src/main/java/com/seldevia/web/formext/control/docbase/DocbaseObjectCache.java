/*
 * A per-request cache of repository objects and validators used by DocbaseObject and
 * DocbaseMultiObjects controls. Each static method delegates to a PageRequestListener stored in a
 * ThreadLocal, which is created on first use. notifyRequestFinish drops the listener, so entries
 * live from their first use until the request finishes on that thread. Keys join the docbase id,
 * the session's hash code, the session id, and either an object id or a type, so the same object
 * seen through different sessions gets separate entries. Request start and page start and finish
 * do nothing.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IRequestListener;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class DocbaseObjectCache
    implements IRequestListener, com.seldevia.web.form.IRequestListener
{
    /**
     * Holds two maps that use the same key format, one for objects and one for validators. They
     * are not synchronized because each thread gets its own instance.
     */
    private static class PageRequestListener
    {

        public IDfPersistentObject getDfObject(DocbaseObject cntrl)
        {
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(cntrl, dfSession);
            // Returns null when nothing has been stored under the key for this request.
            return (IDfPersistentObject)m_dfObjects.get(key);
        }

        public IDfPersistentObject getDfObject(DocbaseMultiObjects cntrl, String oid)
        {
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(oid, dfSession);
            return (IDfPersistentObject)m_dfObjects.get(key);
        }

        public void updateDfObjectList(DocbaseObject cntrl, IDfPersistentObject dfObj)
        {
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(cntrl, dfSession);
            m_dfObjects.put(key, dfObj);
        }

        public void updateDfObjectList(DocbaseMultiObjects cntrl, IDfPersistentObject dfObj)
        {
            // If the object id cannot be read, the DfException is swallowed and the object is
            // simply not cached.
            String oid = "";
            try
            {
                oid = dfObj.getObjectId().toString();
                IDfSession dfSession = cntrl.getDfSession();
                String key = buildObjectRequestKey(oid, dfSession);
                m_dfObjects.put(key, dfObj);
            }
            catch(DfException e) { }
        }

        public IDfValidator getDfValidator(DocbaseObject cntrl)
        {
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(cntrl, dfSession);
            return (IDfValidator)m_dfValidators.get(key);
        }

        public IDfValidator getDfValidator(DocbaseMultiObjects cntrl, IDfPersistentObject dfPersistentObject)
        {
            // If the id cannot be read, oid stays empty and the lookup uses a key ending in a
            // comma.
            String oid = "";
            try
            {
                oid = dfPersistentObject.getObjectId().toString();
            }
            catch(DfException e) { }
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(oid, dfSession);
            return (IDfValidator)m_dfValidators.get(key);
        }

        public void updateDfValidatorList(DocbaseObject cntrl, IDfValidator dfValidator)
        {
            IDfSession dfSession = cntrl.getDfSession();
            String key = buildObjectRequestKey(cntrl, dfSession);
            m_dfValidators.put(key, dfValidator);
        }

        /**
         * As with objects, a failure to read the id means the validator is not stored.
         */
        public void updateDfValidatorList(DocbaseMultiObjects cntrl, IDfPersistentObject dfPersObj, IDfValidator dfValidator)
        {
            String oid = "";
            try
            {
                oid = dfPersObj.getObjectId().toString();
                IDfSession dfSession = cntrl.getDfSession();
                String key = buildObjectRequestKey(oid, dfSession);
                m_dfValidators.put(key, dfValidator);
            }
            catch(DfException e) { }
        }

        /**
         * Builds the key from the control: docbase id, session hash code and session id, a comma,
         * then the object id for an instance. For example, docbase "D", hash 7, session "S" and
         * object "X" give "D7S,X".
         */
        private String buildObjectRequestKey(DocbaseObject cntrl, IDfSession dfSession)
        {
            StringBuffer key;
            try
            {
                key = new StringBuffer(128);
                if(cntrl.isADocbaseObjectInstance())
                {
                    key.append(cntrl.getDocbaseId()).append(dfSession.hashCode()).append(dfSession.getSessionId()).append(",").append(cntrl.getObjectId());
                } else
                {
                    // type-based objects are keyed by type and, if set, lifecycle id and state
                    key.append(cntrl.getDocbaseId()).append(dfSession.hashCode()).append(dfSession.getSessionId()).append(",").append(cntrl.getType());
                    if(!cntrl.getLifecycleId().equals("0000000000000000"))
                        key.append(",").append(cntrl.getLifecycleId()).append(",").append(cntrl.getLifecycleState());
                }
            }
            catch(DfException e)
            {
                // Key failures are rethrown unchecked, so the cache methods declare no checked
                // exception.
                throw new WrapperRuntimeException("Failed to generate cache key", e);
            }
            return key.toString();
        }

        /**
         * Uses the session's docbase id rather than a control's, so a key from this overload
         * equals a control-based key only when the two docbase ids agree and oid equals the
         * control's object id.
         */
        private String buildObjectRequestKey(String oid, IDfSession dfSession)
        {
            String key = "";
            try
            {
                StringBuffer key2 = new StringBuffer(128);
                key2.append(dfSession.getDocbaseId());
                key2.append(dfSession.hashCode());
                key2.append(dfSession.getSessionId());
                key2.append(",");
                key2.append(oid);
                key = key2.toString();
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException("Failed to generate cache key", e);
            }
            return key;
        }

        private static final String COMMA_SEPARATOR = ",";
        private Map m_dfObjects;
        private Map m_dfValidators;

        private PageRequestListener()
        {
            // Both maps start with room for 31 entries and grow as needed.
            m_dfObjects = new HashMap(31);
            m_dfValidators = new HashMap(31);
        }






    }


    public DocbaseObjectCache()
    {
    }

    /**
     * Nothing is done here; the listener is created lazily by the first cache call.
     */
    public void notifyRequestStart(HttpServletRequest request, HttpServletResponse response)
    {
    }

    public void notifyRequestFinish(HttpServletRequest request, HttpServletResponse response)
    {
        // Clearing the slot ensures a later request on the same thread starts with an empty cache
        // instead of this request's objects.
        s_threadRequestListenerStore.set(null);
    }

    /**
     * Each static method below looks up or creates this thread's listener and delegates to it.
     */
    public static IDfPersistentObject getDfObject(DocbaseObject cntrl)
    {
        return getPageRequestListener().getDfObject(cntrl);
    }

    public static IDfPersistentObject getDfObject(DocbaseMultiObjects cntrl, String oid)
    {
        return getPageRequestListener().getDfObject(cntrl, oid);
    }

    public static void updateDfObjectList(DocbaseObject cntrl, IDfPersistentObject dfObj)
    {
        getPageRequestListener().updateDfObjectList(cntrl, dfObj);
    }

    public static void updateDfObjectList(DocbaseMultiObjects cntrl, IDfPersistentObject dfPersO)
    {
        getPageRequestListener().updateDfObjectList(cntrl, dfPersO);
    }

    public static IDfValidator getDfValidator(DocbaseObject cntrl)
    {
        return getPageRequestListener().getDfValidator(cntrl);
    }

    public static IDfValidator getDfValidator(DocbaseMultiObjects cntrl, IDfPersistentObject dfPersO)
    {
        return getPageRequestListener().getDfValidator(cntrl, dfPersO);
    }

    public static void updateDfValidatorList(DocbaseObject cntrl, IDfValidator dfValidator)
    {
        getPageRequestListener().updateDfValidatorList(cntrl, dfValidator);
    }

    public static void updateDfValidatorList(DocbaseMultiObjects cntrl, IDfPersistentObject dfPersO, IDfValidator dfValidator)
    {
        getPageRequestListener().updateDfValidatorList(cntrl, dfPersO, dfValidator);
    }

    /**
     * Creates a listener on first use in a thread; no locking is needed because ThreadLocal values
     * are never shared between threads.
     */
    private static PageRequestListener getPageRequestListener()
    {
        PageRequestListener listener = (PageRequestListener)s_threadRequestListenerStore.get();
        if(listener == null)
        {
            listener = new PageRequestListener();
            s_threadRequestListenerStore.set(listener);
        }
        return listener;
    }

    /**
     * Page boundaries are ignored, so cached entries are shared by all pages rendered within one
     * request.
     */
    public void notifyStart(PageContext pageContext)
    {
    }

    public void notifyFinish(PageContext pageContext)
    {
    }

    // per-thread cache, cleared when the request finishes
    private static ThreadLocal s_threadRequestListenerStore = new ThreadLocal();



}
