package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.BoundedContextCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a special cache maintained only in a request scope, it caches the object that are created as part of this request.
 * The caching is specially done for Documentum Persistent objects
 * If there are two objects created having the same object id and same session id, then the instance is cached as part of the first
 * request and that instance is shared for all the subsequent request. However if there are two objects created having the same object id
 * but different session ids, there will be two different entries in the cache and the clients will receive a different instance of the
 * object for each of the requests.
 * <p>
 * Internally, this implements a listener that gets called when a form rendering starts (start of the request) and when it finishes (end of the request).
 * On the start of the request the cache is cleared while on the 'end of the request' the BoundedContextCache is ended.
 * Also before using the objects in the cache,these objects are re-checked for the consistency of session ids.
 * </p>
 * <p>
 * TODO: think about a cache implementation that caches an object instance within a request till another request creates an instance for the same objectid.
 * </p>
 */
public final class PersistentObjectCache implements IFormRenderListener
{
   /**
    * Default constructor.
    */
   public PersistentObjectCache()
   {
   }

   // Embedded class
   /**ThreadLocalCache is used to get an instance of the {@link ObjectStore} object, which is a
    * singleton object per thread and per Http request.
    */
   private static class ObjectStore implements ThreadLocalCache.IResource
   {
      /** This holds the actual instances of the objects within a request scope.
       */
      private Map objectMap;

      /** This is the session map associated with the cache.
       *
       */
      private SessionMap sessionMap;

      /**The private methods are not used directly,instances/Objects are obtained by {@link PersistentObjectCache#get} and
       * updated by {@link PersistentObjectCache#create}.
       */
     private ObjectStore()
      {
         objectMap = new HashMap();
         sessionMap = new SessionMap();
      }

      /**
       * @param key
       * @return the cached object instance
       */
      private Object get(String key)
      {
         return objectMap.get(key);
      }

      /**
       * @param strKey
       */
      private void put(String strKey, IDfSession refSession, Object cachedObject)
      {
         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - ObjectStore put(), strKey:" + strKey + ", refSession:" + refSession + ", obj:" + cachedObject);
         }

         // The object and its session are stored under the same key, so remove() and cleanup() can
         // release the session that backs each cached object.
         objectMap.put(strKey, cachedObject);

         sessionMap.put(strKey, refSession);
      }

      private void remove(String key)
      {
         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - ObjectStore remove(), strKey:" + key);
         }

         // The object entry goes first; the session entry is then released and dropped by
         // SessionMap.remove, which expects the key to be present.
         objectMap.remove(key);
         sessionMap.remove(key);
      }

      /* (non-Javadoc)
       * @see com.seldevia.web.common.ThreadLocalCache.IResource#cleanup()
       */
      public void cleanup()
      {
         // Drops the cached objects and then releases every session that was held for them, so no
         // reference session stays open past the request.
         objectMap.clear();
         sessionMap.cleanup();
      }

      private String logMsgPrefix()
      {
         return "PersistentObjectCache$ObjectStore" + "@"
               + Integer.toHexString(System.identityHashCode(this));
      }
   }

   /**
    * Map that relates the object key with the session that is used
    * to create the object.
    */
   private static class SessionMap
   {
      /**
       * Maps each cache key to the reference session that was kept unreleased when its object was
       * cached; this map owns those sessions until remove or cleanup.
       */
      private Map m_map;

      private SessionMap()
      {
         m_map = new HashMap();
      }

      public void put(Object key, IDfSession session)
      {
         m_map.put(key, session);

         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - put <" + key + ">, " + session);
         }
      }

      public IDfSession get(Object key)
      {
         IDfSession sess = (IDfSession) m_map.get(key);

         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - get <" + key + ">, " + sess);
         }

         return sess;
      }

      public void remove(Object key)
      {
         // The key must be present with a non-null session, or getSessionManager() below throws
         // NullPointerException.
         IDfSession sess = get(key);
         IDfSessionManager sm = sess.getSessionManager();
         // The session is released before its entry is dropped, so a failing release leaves the
         // entry in the map.
         sm.release(sess);

         m_map.remove(key);

         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - remove <" + key + ">, " + sess);
         }
      }

      public void cleanup()
      {
         Set entrySet = m_map.entrySet();
         Iterator iter = entrySet.iterator();
         while(iter.hasNext())
         {
            Map.Entry entry = (Map.Entry) iter.next();
            IDfSession sess = (IDfSession) entry.getValue();

            // A key stored with a null session has nothing to release.
            if (sess == null) {
               continue;
            }

            IDfSessionManager sm = sess.getSessionManager();
            if (Trace.PERSISTENTOBJECTCACHE)
            {
               Trace.println(logMsgPrefix() + " - cleanup <" + entry.getKey().toString() + ">, releasing session:" + sess);
            }

            // A failed release is logged and the loop goes on, so one bad session does not keep
            // the others from being released or stop the map from being cleared.
            try {
               sm.release(sess);
            } catch (Throwable e) {
               Trace.error("failed releasing " + sess, e);
            }
         }

         // The map is cleared only after every session has been tried, so no entry is left behind
         // even when a release fails.
         m_map.clear();
      }

      private String logMsgPrefix()
      {
         return "PersistentObjectCache$SessionMap" + "@"
                  + Integer.toHexString(System.identityHashCode(this));
      }
   }

   // Static final members.
   /** This is the key name, which is used to get the object from the ThreadLocalCache.
    */
   private static final String OBJECT_STORE_KEY = "PersistentObjectCache.OBJECT_STORE_KEY";

   // Private members.
   private IFactory m_factory = null;

   /**
    * Interface for both key and value creation of a cache entry.
    */
   public interface IFactory
   {
      /**
       * The key has to tell apart both the object id and the session, so that the same id under
       * another session gets its own entry.
       */
      String generateKey(IDfSession srcSession, String objectId) throws DfException;

      Object create(IDfSession srcSession, String objectId) throws DfException;
   }

   /**
    * The factory cannot be null; get() calls it on every lookup.
    */
   PersistentObjectCache(IFactory keyFactory)
   {
      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - Constructor, Factory object: " + keyFactory);
      }

      m_factory = keyFactory;
   }

   /**
    * Get the object from the cache. If the object is not in the cache, create it
    * by using the factory specified in the constructor. If objId or srcSession is null,
    * an IllegalArgumentException is thrown.
    *
    * @param srcSession   Used by the Factory object to create the object in the case
    *                     it has to.
    * @param objId
    *
    * @return the object, for Persistent objects the Session related to the object is the one passed in as \c srcSession.
    * @exception DfException
    */
   Object get(IDfSession srcSession, String objId) throws DfException
   {
      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - get(), Passed in Session: " + srcSession + ", objId:" + objId);
      }

      Object retVal = null;

      // Both arguments are checked before the store is touched, so a bad call neither creates the
      // per-thread store nor leaves an entry in it.
      if (objId == null || srcSession == null)
      {
         throw new IllegalArgumentException(logMsgPrefix() + ": invalid arguments");
      }

      //Get the cache for each request.
      ObjectStore cache = getObjectStore();

      //Generate a key based on objectId and srcSession. This makes sure that if the objectId is same has a different
      //session, the cache will consider it as a different object. If different objectId is same has the same session, the cache will consider it as a
      //different object.
      String strKey = m_factory.generateKey(srcSession, objId);

      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - get(), strKey:<" + strKey + ">");
      }

      // A null result means a miss, so objects the factory returns as null are never cached and
      // are fetched again each time.
      retVal = cache.get(strKey);

      if (retVal == null) {

         //The object is not in the cache store, create it from the server.
         retVal = create(srcSession, objId, strKey);

      } else {
         if (Trace.PERSISTENTOBJECTCACHE)
         {
            Trace.println(logMsgPrefix() + " - get(), Object from the CACHE:, strKey:<" + strKey + ">");
         }

         //Check the session manager of the cached object before reusing it.
         if (retVal instanceof IDfPersistentObject)
         {
            // Only persistent objects are checked against the session; other cached values are
            // returned as they are.
            IDfPersistentObject nextObj = (IDfPersistentObject) retVal;
            // A non-null session manager means the object is not tied to one session, so it is
            // reused without comparing session ids.
            IDfSessionManager tmpSessMgr = nextObj.getSessionManager();

            //If the object has no session manager, compare its session with the passed in one.
            if (tmpSessMgr == null)
            {
               //Get the session id for this object bucket.
               String idFromObj = nextObj.getSession().getSessionId();

               //Get the session id passed in.
               String srcSessionId = srcSession.getSessionId();

               //If the session are not equal, need to create another object using the srcSession.*/
               if (!idFromObj.equals(srcSessionId))
               {
                  if (Trace.PERSISTENTOBJECTCACHE)
                  {
                     Trace.println(logMsgPrefix() + " - get(), object coming from cache, session id from"
                        + "the object is different from the passed in session id, idFromObj:" + idFromObj
                        + ", srcSessionId:" + srcSessionId + ", strKey:" + strKey);
                  }

                  //Remove this object.
                  cache.remove(strKey);

                  // The replacement goes through create() again, so it is cached only when the
                  // reference session matches srcSession.
                  retVal = create(srcSession, objId, strKey);
               }
            }else{
               if (Trace.PERSISTENTOBJECTCACHE)
               {
                 Trace.println(logMsgPrefix() + " - get(), Object is divorced from session "
                                                  + ", strKey:" + strKey);
                }

            }
      }//else not Persistent Object, so don't perform any checks here.
      }

      return retVal;
   }

   /**
    * Creates object bypassing the cache.  This is called when either the cache did not find the object or the objectId/session didn't match.
    */
   private Object create(IDfSession srcSession, String objId, String strKey) throws DfException
   {
      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - create(), Object from the server:, strKey:<" + strKey + ">");
      }

      Object retVal = null;

      IDfSession refSession = null;
      // Defaults to true so that any exception before the object is stored still releases the
      // reference session in the finally block.
      boolean bShouldRelease = true;
      IDfSessionManager sm = srcSession.getSessionManager();
      try {
           //Get the session id passed in.
         String srcSessionId = srcSession.getSessionId();

           //Get a ref. session being used for this request. This ref. session may be different from
            //session id if the srcSession.
            refSession = sm.getSession(srcSession.getDocbaseName());
            if (Trace.PERSISTENTOBJECTCACHE)
            {
               Trace.println(logMsgPrefix() + " - create(), Ref session: " + refSession + ", strKey:<" + strKey + ">");
            }

            String refSessionId = refSession.getSessionId();

           // The object is cached only when the manager hands back the same session the caller
           // holds; otherwise the cached object would be tied to a session the caller does not
           // use.
           if (srcSessionId.equals(refSessionId)) {
              //If both the sessions are same, get the object from server and cache it.
             retVal = m_factory.create(refSession, objId);

             if (Trace.PERSISTENTOBJECTCACHE)
             {
               Trace.println(logMsgPrefix() + " - create(), Ref session and the passed in session id matches,"
                  + "strKey:" + strKey + "," + "created the object:" + retVal);
             }

             if (retVal != null)
             {
                // Mark that we should not release the refSession beacause we are storing
                // it for later release in case of cache.
                bShouldRelease = false;

                //If the object is not null put it in the cache.
                getObjectStore().put(strKey, refSession, retVal);
             }
           } else{
              if (Trace.PERSISTENTOBJECTCACHE)
            {
                 Trace.println(logMsgPrefix() + " - create(), DIFF Ref session id from passed in session id, no caching"
                   + ", strKey:" + strKey + ", creating the object:" + retVal);
              }

              //If both the sessions are different, get the object using the src session and do not cache.
              retVal = m_factory.create(srcSession, objId);

           }
      } finally {
         // Cleanup the refSession.
         if (bShouldRelease && refSession != null)
         {
            if (Trace.PERSISTENTOBJECTCACHE)
            {
               Trace.println(logMsgPrefix() + " - create(), releasing session " + refSession);
            }

            sm.release(refSession);
         }
      }

      return retVal;
   }

   /**This method will return the instance of {@link ObjectStore},which is singleton per thread per Http request.
    * @return
    */
   private ObjectStore getObjectStore()
   {
      // Lazily creates one store per thread; this object keeps no state of its own, so all
      // instances share the same store.
      ObjectStore objStore = (ObjectStore) ThreadLocalCache.get(OBJECT_STORE_KEY);
      if (objStore == null)
      {
         objStore = new ObjectStore();
         ThreadLocalCache.put(OBJECT_STORE_KEY, objStore);
      }

      return objStore;
   }

   /**When call this method, the {@link ObjectStore} instance for this request will be un-bound from the {@link ThreadLocalCache}.
    *
    */
   private void clearObjectStore()
   {
      // Releases the held sessions before unbinding, so the next request starts with an empty
      // store and no open reference sessions.
      ObjectStore objStore = (ObjectStore) ThreadLocalCache.get(OBJECT_STORE_KEY);
      if (objStore != null)
      {
         objStore.cleanup();
         ThreadLocalCache.put(OBJECT_STORE_KEY, null);
      }
   }

   /**
    * Clear the cache, called at the beginning of a request.
    *
    * @see com.seldevia.web.env.IFormRenderListener#notifyFormRenderStart(com.seldevia.web.form.Form)
    */
   public void notifyFormRenderStart(Form form)
   {
      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - notifyFormRenderStart + from Thread:" + Thread.currentThread().getName());
      }

      //Clear the ObjectStore at the start of the request!
      clearObjectStore();
   }

   /**
    * Deactivate the BoundedContextCache, this will disconnect any
    * of the transient persistent objects and make the objects persistent
    * for the next request.
    *
    * @see com.seldevia.web.env.IFormRenderListener#notifyFormRenderFinish(com.seldevia.web.form.Form)
    */
   public void notifyFormRenderFinish(Form form)
   {
      // end() is called only if a bounded context was started, so a render that never started one
      // does not end it.
      if (BoundedContextCache.isStarted())
      {
         BoundedContextCache.end();
      }

      if (Trace.PERSISTENTOBJECTCACHE)
      {
         Trace.println(logMsgPrefix() + " - notifyFormRenderFinish + from Thread:" + Thread.currentThread().getName());
      }
   }

   private String logMsgPrefix()
   {
      return "PersistentObjectCache" + "@"
               + Integer.toHexString(System.identityHashCode(this));
   }

}
