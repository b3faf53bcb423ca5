/*
 * Decides from "ucfrequired" configuration elements whether UCF content transfer is needed for a
 * component, a form or a component's init event, and hands out the per-session UcfSessionManager.
 * The single manager instance is created lazily by getManager, whose class may be named in a
 * resource bundle. Per-session state lives in a UcfSessionStore held as a session attribute; the
 * store creates the session manager on first use and shuts it down when the store is unbound from
 * the session. The ucfrequired checks all funnel into the three-argument _isUcfRequired, which
 * applies the global UCF switch, the element's own enabled attribute, and then a page or event
 * list.
 */
package com.seldevia.web.contentxfer.ucf;

import com.seldevia.ucf.server.transport.ICommManager;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentDef;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class UcfTransportManager implements IUcfTransportManagerConstants
{
   protected UcfTransportManager()
   {
   }

   public UcfSessionManager getSessionManager()
   {
      // The comm manager is attached lazily from the "com.seldevia.ucf" session attribute; while
      // it is still absent, each call resets the locale as well.
      UcfSessionManager sessionMgr = getStore().getSessionManager();
      if (sessionMgr.getCommMgr() == null)
      {
         Object commMgr = SessionState.getAttribute("com.seldevia.ucf");
         if (commMgr != null)
            sessionMgr.setCommMgr((ICommManager) commMgr);
         sessionMgr.setLocale(LocaleService.getLocale());
      }
      return sessionMgr;
   }

   public boolean isUcfRequiredOnInit(ComponentDef compDef)
   {
      // Event mode with target "onInit": the element is looked up under the component definition's
      // config base plus ".ucfrequired", in the definition's context.
      boolean ret =
         _isUcfRequired(ConfigService.getConfigLookup().lookupElement(compDef.getConfigBase()
            + ".ucfrequired", compDef.getContext()), "onInit", false);
      if (Trace.UCF_MANAGER && ret)
         Trace.println("ucf required: " + ret + ", component: " + compDef.getComponentName());
      return ret;
   }

   public boolean isUcfRequired(Form form)
   {
      // Visitor that records the first UCF-requiring Component it meets and returns false for it;
      // every other control returns true.
      class UcfRequired implements IVisitor
      {
         public boolean visit(Control c)
         {
            if (c instanceof Component && _isUcfRequired((Component) c))
            {
               required = true;
               return false;
            }
            return true;
         }

         boolean required = false;
      }

      UcfRequired ucfVisitor = new UcfRequired();
      form.visitDepthFirst(ucfVisitor);
      return ucfVisitor.required;
   }

   public int getLauncherMode()
   {
      // "new_process" maps to 1 and "shared_process" to 2; an unrecognised value is traced and
      // treated as 1, while an absent setting yields 2.
      String mode = ConfigService.getConfigLookup().lookupString("application.contentxfer.client.ucf-launch-mode",
         Context.getSessionContext());
      if (mode != null)
      {
         if (mode.equals("new_process"))
            return 1;
         if (mode.equals("shared_process"))
            return 2;
         Trace.println(this, "unknown ucf-launch-mode value: " + mode);
         return 1;
      }
      return 2;
   }

   public String getLauncherCookie()
   {
      return getSessionManager().getLauncherCookie();
   }

   // Return the component's included and excluded event names
   public String[] getIncludedHandlerNames(Component component)
   {
      return getHandlerNames(component, true);
   }

   public String[] getExcludedHandlerNames(Component component)
   {
      return getHandlerNames(component, false);
   }

   /**
    * Only the given component itself is visited, not its children, so the result lists that
    * component's own events, or an empty array if it does not require UCF.
    */
   private String[] getHandlerNames(Component component, final boolean included)
   {
      final LinkedList eventList = new LinkedList();

      // Visitor to remember all event handlers
      class GetHandlerNames implements IVisitor
      {
         public boolean visit(Control c)
         {
            // Look for Ucf-enabled components and get their event lists
            if (c instanceof Component && _isUcfRequired((Component) c))
            {
               Component component = (Component) c;
               // A component that passed _isUcfRequired has a ucfrequired element, but the null
               // checks keep the visitor from failing if the lookup returns null.
               IConfigElement ucfElem = component.lookupElement("ucfrequired");
               if (ucfElem == null)
                  return true;
               IConfigElement eventsElem = ucfElem.getChildElement("events");
               if (eventsElem == null)
                  return true;
               for (Iterator it = eventsElem.getChildElements("event"); it.hasNext();)
               {
                  IConfigElement event = (IConfigElement) it.next();
                  // keep only events whose enabled state matches the requested one
                  if (isElemEnabled(event) == included)
                  {
                     String name = event.getAttributeValue("name");
                     // skip dummy "onInit" event-handler
                     if (name != null && name.length() > 0 && !"onInit".equals(name))
                        eventList.add(name);
                  }
               }
            }
            return true;
         }
      }

      // Visit the given component
      new GetHandlerNames().visit(component);

      // LinkedList.toArray fills the pre-sized array in insertion order, so names appear in config
      // order.
      String[] ret = new String[eventList.size()];
      eventList.toArray(ret);
      return ret;
   }

   private boolean _isUcfRequired(Component component)
   {
      // Page mode, with the component's page as the target.
      boolean ret = _isUcfRequired(component.lookupElement("ucfrequired"), component
         .getComponentPage(), true);
      if (Trace.UCF_MANAGER && ret)
         Trace.println("ucf required: " + ret + ", component: " + component.getComponentId());
      return ret;
   }

   /**
    * Check whether UCF is required by the given "ucfrequired" IConfigElement
    * 
    * @param required - IConfigElement with respect to "enabled" attribute
    * @param target   - target page if pageMode, target event otherwise
    * @param pageMode - indicates mode (page: used from client, event: used from handleEvent)
    */
   private boolean _isUcfRequired(IConfigElement required, String target, boolean pageMode)
   {
      if (required == null)
         return false;
      if (!ContentTransferConfig.getConfig().isUcfEnabled())
         return false;
      if (!isElemEnabled(required))
         return false;
      // Example: with <event name="onSave" enabled="false"/> as the only event, target onSave
      // returns false; an unlisted onOpen returns true because no event[enabled=true] child
      // exists; if some other event carried enabled="true", onOpen would return false.
      if (!pageMode) // check event
      {
         IConfigElement events = required.getChildElement("events");
         // Reaching here means the ucfrequired element itself is enabled, so with no <events> list
         // every event requires UCF.
         if (events == null) // because 'required' is enabled (false, otherwise)
            return true;
         // Check for component-specific 'target' event config
         StringBuffer sb = new StringBuffer("event[name=").append(target).append(']');
         IConfigElement elem = events.getChildElement(sb.toString());
         Boolean enabled = getElemEnabled(elem);
         if (enabled == null)
            // if <ucfrequired enabled="true"> and all events with <event enabled="false"> => event-handler 'target' should be disabled
            return events.getChildElement("event[enabled=true]") == null;
         return enabled.booleanValue();
      }
      // else check page
      else
      {
         // In page mode the events list is ignored and only <pages> decides.
         IConfigElement pages = required.getChildElement("pages");
         // Ucf if <ucfRequired enabled="true"> and there is no <pages/> element
         if (pages == null)
            return true;
         // Check for landing on an ucf page
         StringBuffer sb = new StringBuffer("page[name=").append(target).append(']');
         IConfigElement elem = pages.getChildElement(sb.toString());
         // An unlisted page gives a null element, which isElemEnabled treats as enabled, so only a
         // page listed with enabled="false" returns false.
         boolean ret = isElemEnabled(elem);
         if (ret)
            return true;
         return false;
      }
   }

   // Is the given element enabled?
   // Assume it is unless it has an attribute (enabled) explicitly declaring otherwise
   private boolean isElemEnabled(IConfigElement elem)
   {
      // A missing element or a missing enabled attribute both count as enabled; only an explicit
      // false disables.
      Boolean enabled = getElemEnabled(elem);
      return enabled == null || enabled.booleanValue();
   }

   // => null: no explicit setting | Boolean.{FALSE|TRUE}: explicit setting
   private Boolean getElemEnabled(IConfigElement elem)
   {
      if (elem == null)
         return null;
      return elem.getAttributeValueAsBoolean("enabled");
   }

   // session-based ucf helpers

   protected UcfSessionStore getStore()
   {
      // The store is re-read inside the lock so two concurrent requests cannot each create a store
      // and have the second replace the first; the lock is the static STORE_KEY string, so store
      // creation is serialized across all sessions.
      UcfSessionStore store = (UcfSessionStore) SessionState.getAttribute(STORE_KEY);
      if (store == null)
      {
         synchronized (STORE_KEY)
         {
            store = (UcfSessionStore) SessionState.getAttribute(STORE_KEY);
            if (store == null)
            {
               store = new UcfSessionStore();
               SessionState.setAttribute(STORE_KEY, store);
            }
         }
      }
      return store;
   }

   /**
    * Returns the instance of UcfTransportManager. actual class used for instantiation
    * is decided by a special resource-bundle.
    */
   public synchronized static UcfTransportManager getManager()
   {
      // The bundle is named after this class and read for key "managerClass"; a missing bundle or
      // key leaves clazz null and selects this class itself.
      if (s_instance == null)
      {
         String clazz = null;
         try
         {
            clazz = ResourceBundle.getBundle(UcfTransportManager.class.getName()).getString("managerClass");
         }
         catch (MissingResourceException me)
         {
         }
         if (clazz == null || clazz.length() == 0)
         {
            s_instance = new UcfTransportManager();
         }
         else
         {
            try
            {
               // The named class needs an accessible no-argument constructor and must extend
               // UcfTransportManager; lookup and instantiation failures are wrapped in
               // WrapperRuntimeException and s_instance stays null, so a later call tries again.
               s_instance = (UcfTransportManager) Class.forName(clazz).newInstance();
            }
            catch (ClassNotFoundException e1)
            {
               throw new WrapperRuntimeException("Failed to initialize manager", e1);
            }
            catch (InstantiationException e2)
            {
               throw new WrapperRuntimeException("Failed to initialize manager", e2);
            }
            catch (IllegalAccessException e3)
            {
               throw new WrapperRuntimeException("Failed to initialize manager", e3);
            }
         }
      }
      return s_instance;
   }

   /**
    * Session attribute name under which the per-session UcfSessionStore is kept.
    */
   private static final String STORE_KEY = UcfTransportManager.class.getName() + ".UcfSessionStore";

   /**
    * Process-wide manager, guarded by the synchronized getManager.
    */
   private static UcfTransportManager s_instance;

   /**
    * Session-scoped holder; because the session manager field is transient, a deserialized store
    * starts without one and getSessionManager builds a fresh one from the configured server
    * content location.
    */
   protected static class UcfSessionStore implements HttpSessionBindingListener, Serializable
   {
      public UcfSessionManager getSessionManager()
      {
         if (m_sessionManager == null)
            m_sessionManager = new UcfSessionManager(ContentTransferConfig.getConfig()
               .getServerContentLocation());
         return m_sessionManager;
      }

      public void valueUnbound(HttpSessionBindingEvent event)
      {
         // Shutdown happens only if a session manager was actually created during this store's
         // life.
         if (m_sessionManager != null)
            m_sessionManager.shutdown();
      }

      public void valueBound(HttpSessionBindingEvent event)
      {
      }

      private transient UcfSessionManager m_sessionManager;
   }
}
