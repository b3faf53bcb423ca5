/*
 * Gives each test a web request on its own thread without a servlet container. login builds a
 * proxy HttpSession, binds it to the thread with a US locale and authenticates against DOCBASE.
 * bindCookies adds a proxy request and response for the cookie manager, and logout releases every
 * thread binding again. Between login and logout, session() returns the repository session of that
 * login, and newFolder, newObject, rows and unionRows create objects and run DQL on it. State
 * lives only in the thread bindings and in the locals each proxy captures; the class keeps no
 * fields beyond this constant.
 */
package com.seldevia.webcomponent;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A "request" of a screen against the repository stand-in: an HTTP session (telling bound
 * attributes of their binding as a container does, and keeping its timeout) is bound to the
 * thread as WDKController binds it, and the user is logged in through the project's
 * AuthenticationService.
 */
public final class ScreenTestSupport
{
   /**
    * login and session() both use this name, so the repository logged into is the one whose
    * session is handed back.
    */
   public static final String DOCBASE = "main";

   private ScreenTestSupport()
   {
   }

   /** Binds a new HTTP session to the thread and logs the user in to the main repository. */
   public static HttpSession login(String user, String password) throws DfException
   {
      // Each call makes a fresh session with its own attribute map, so two logins on different
      // threads share no attributes.
      HttpSession session = newHttpSession();
      // The session and locale are bound before login runs, so login sees them on the thread;
      // logout must release the binding later because it outlives this call.
      HttpSessionState.bindHttpSession(session);
      LocaleService.setLocale(Locale.US);
      // The cast gives the null argument a String type, which fixes the login overload the
      // compiler picks.
      AuthenticationService.getService().login(session, DOCBASE, user, password, (String)null);
      return session;
   }

   /**
    * Binds a request and a response of the session to the cookie manager, as the form processor
    * does, so preferences kept in cookies can be written and read (no cookies come with the request).
    */
   public static void bindCookies(final HttpSession session)
   {
      // The proxy answers only the methods named below; every other call returns null, so
      // getCookies yields null. An unlisted method with a primitive return type, such as
      // getContentLength, throws NullPointerException because a proxy cannot turn null into a
      // primitive.
      CookieManager.bindHttpRequest((HttpServletRequest)Proxy.newProxyInstance(ScreenTestSupport.class.getClassLoader(),
         new Class[] {HttpServletRequest.class}, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               String name = method.getName();
               if (name.equals("getSession"))
                  return session;
               if (name.equals("getContextPath"))
                  return "/webtop";
               if (name.equals("isSecure"))
                  return Boolean.FALSE;
               // hashCode and equals go by identity, so the proxy works as a map key and equals
               // only itself; without this hashCode would hit the null-to-int rule and throw.
               if (name.equals("hashCode"))
                  return Integer.valueOf(System.identityHashCode(proxy));
               if (name.equals("equals"))
                  return Boolean.valueOf(proxy == args[0]);
               return null;
            }
         }));
      // Only hashCode gets a real value; void calls such as addCookie do nothing, so cookies
      // written during the test go nowhere.
      CookieManager.bindHttpResponse((HttpServletResponse)Proxy.newProxyInstance(ScreenTestSupport.class.getClassLoader(),
         new Class[] {HttpServletResponse.class}, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               return method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : null;
            }
         }));
   }

   /** Ends the request as WDKController does. */
   public static void logout()
   {
      // Every release takes null in place of the request it would otherwise get. The HTTP session
      // is released last, the reverse of login, where it is bound first.
      CookieManager.releaseHttpRequest(null);
      CookieManager.releaseHttpResponse(null);
      ThreadLocalCache.releaseHttpRequest(null);
      SessionManagerHttpBinding.releaseHttpRequest(null, null);
      HttpSessionState.releaseHttpSession(null);
   }

   /** The repository session of the logged-in user (released at logout). */
   public static IDfSession session() throws DfException
   {
      // The session manager is the one bound to the thread by login, so this works only between
      // login and logout.
      return SessionManagerHttpBinding.getSessionManager().getSession(DOCBASE);
   }

   public static String unique(String prefix)
   {
      // The nanoTime suffix makes names differ from call to call within a run; unique("doc") gives
      // "doc" followed by a run of digits.
      return prefix + System.nanoTime();
   }

   /** A new folder (or cabinet, when path is null) of the session's user. */
   public static IDfFolder newFolder(IDfSession session, String path, String name) throws DfException
   {
      // A null path chooses dm_cabinet, which is saved unlinked; any other path gives a dm_folder
      // linked under it before save, so it is stored in place.
      IDfFolder folder = (IDfFolder)session.newObject(path == null ? "dm_cabinet" : "dm_folder");
      folder.setObjectName(name);
      if (path != null)
         folder.link(path);
      folder.save();
      return folder;
   }

   public static IDfSysObject newObject(IDfSession session, String type, String path, String name) throws DfException
   {
      // The cast needs type to name an IDfSysObject type, and path must be non-null, since link
      // always runs.
      IDfSysObject object = (IDfSysObject)session.newObject(type);
      object.setObjectName(name);
      object.link(path);
      object.save();
      return object;
   }

   /** The rows of a DQL query, each the values of the given columns joined by "|". */
   public static List<String> rows(IDfSession session, String dql, String... columns) throws DfException
   {
      IDfQuery query = new DfQuery();
      query.setDQL(dql);
      // The collection is read-only, and the finally block closes it even when getString throws
      // partway through a row.
      IDfCollection collection = query.execute(session, IDfQuery.DF_READ_QUERY);
      List<String> rows = new ArrayList<String>();
      try
      {
         while (collection.next())
         {
            StringBuilder row = new StringBuilder();
            // With columns "a","b" and a row x,y the result is "x|y"; with no columns every row
            // becomes "". A value holding "|" cannot be told apart from a separator.
            for (int i = 0; i < columns.length; i++)
               row.append(i == 0 ? "" : "|").append(collection.getString(columns[i]));
            rows.add(row.toString());
         }
      }
      finally
      {
         collection.close();
      }
      return rows;
   }

   /**
    * The rows of a UNION statement of the locators: the repository stand-in has no UNION, so each
    * SELECT is run on its own and the rows are ordered as the statement's ORDER BY asks (the part
    * number, then the upper-case name).
    */
   public static List<String> unionRows(IDfSession session, String dql, String... columns) throws DfException
   {
      // (?is) makes the match case-insensitive and lets it span lines; only an ORDER BY with no
      // quote after it up to the end is cut off, so one followed by a quoted literal stays in the
      // statement.
      String statement = dql.replaceAll("(?is)\\s+ORDER\\s+BY\\s+[^']*$", "");
      final List<String[]> keyed = new ArrayList<String[]>();
      // idunion and objname are prepended as sort keys, so every SELECT of the union must return
      // both.
      String[] all = new String[columns.length + 2];
      all[0] = "idunion";
      all[1] = "objname";
      System.arraycopy(columns, 0, all, 2, columns.length);
      // Each row is split with a limit of 3, so the two keys come apart and the caller's columns
      // stay joined: "2|ABC|x|y" gives ["2","ABC","x|y"].
      for (String select : statement.split("(?i)\\s+union\\s+"))
         for (String row : rows(session, select, all))
            keyed.add(row.split("\\|", 3));
      java.util.Collections.sort(keyed, new java.util.Comparator<String[]>()
      {
         public int compare(String[] a, String[] b)
         {
            // idunion is compared as a number after trimming and objname as a plain string; rows
            // (2,"A") and (1,"Z") sort with the 1 first. A non-numeric idunion throws
            // NumberFormatException, and equal keys keep their query order because the sort is
            // stable.
            int c = Integer.valueOf(a[0].trim()).compareTo(Integer.valueOf(b[0].trim()));
            return c != 0 ? c : a[1].compareTo(b[1]);
         }
      });
      List<String> rows = new ArrayList<String>();
      // row[2] exists only when at least one column was asked for.
      for (String[] row : keyed)
         rows.add(row[2]);
      return rows;
   }

   /** A configuration element read from XML text. */
   public static IConfigElement config(String xml)
   {
      try
      {
         // The text is parsed as UTF-8 bytes with a default factory, and its root element becomes
         // the configuration element.
         return new ConfigElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), null);
      }
      catch (Exception e)
      {
         // Every parse or encoding failure comes back as one unchecked exception whose message is
         // the XML text itself.
         throw new IllegalArgumentException(xml, e);
      }
   }

   private static HttpSession newHttpSession()
   {
      // The map is captured by the handler below and is the session's only attribute store.
      final Map<String, Object> attributes = new HashMap<String, Object>();
      // the locale the application server environment reads (else from the missing request)
      attributes.put("__dmfInitLocale", "en_US");
      final String id = "t7-" + System.nanoTime();
      // Held in one-element arrays because the anonymous handler can read captured locals but not
      // reassign them.
      final int[] timeout = {1800};
      // The handler's binding events need the proxy itself, which does not exist until
      // newProxyInstance returns; self[0] is filled before any caller can use the session.
      final HttpSession[] self = new HttpSession[1];
      self[0] = (HttpSession)Proxy.newProxyInstance(ScreenTestSupport.class.getClassLoader(),
         new Class[] {HttpSession.class}, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               // Methods are dispatched by name only, so overloads with the same name share one
               // branch. getAttributeNames enumerates a copy of the keys, so attributes can be
               // removed while iterating, and the timeout starts at 1800.
               String name = method.getName();
               if (name.equals("getId"))
                  return id;
               if (name.equals("getAttribute"))
                  return attributes.get(args[0]);
               if (name.equals("setAttribute"))
               {
                  // put returns the old value, which is unbound before the new one is bound.
                  // Setting "a" to L1 and then L2 fires L2.valueBound after L1.valueUnbound, and
                  // setting the same listener again unbinds it and then binds it again.
                  unbound((String)args[0], attributes.put((String)args[0], args[1]));
                  if (args[1] instanceof HttpSessionBindingListener)
                     ((HttpSessionBindingListener)args[1]).valueBound(new HttpSessionBindingEvent(self[0], (String)args[0], args[1]));
               }
               else if (name.equals("removeAttribute"))
                  unbound((String)args[0], attributes.remove(args[0]));
               else if (name.equals("getAttributeNames"))
                  return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
               else if (name.equals("getMaxInactiveInterval"))
                  return Integer.valueOf(timeout[0]);
               else if (name.equals("setMaxInactiveInterval"))
                  timeout[0] = ((Integer)args[0]).intValue();
               else if (name.equals("hashCode"))
                  return Integer.valueOf(System.identityHashCode(proxy));
               else if (name.equals("equals"))
                  return Boolean.valueOf(proxy == args[0]);
               else if (name.equals("toString"))
                  return id;
               // Void methods such as setAttribute and invalidate end here; unlisted methods with
               // a primitive return type, such as isNew, would throw NullPointerException.
               return null;
            }

            private void unbound(String name, Object old)
            {
               // instanceof is false for null, so a first set or a remove of an absent name fires
               // nothing.
               if (old instanceof HttpSessionBindingListener)
                  ((HttpSessionBindingListener)old).valueUnbound(new HttpSessionBindingEvent(self[0], name, old));
            }
         });
      return self[0];
   }
}
