package com.seldevia.webcomponent.library.appintgcontroller;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentDispatcher;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AppIntgController is a DMF component supporting a controller for external application integration.
 */
public class AppIntgController extends Component implements IReturnListener, IActionCompleteListener

{

   /**
    * initialize the DMF components required for running this control.
    */
   public void onInit(ArgumentList args)
   {   
      super.onInit(args);
      
      m_args = args;
   
      // initialize session info
      initSession();
      
      // get and validate required settings
      m_strDispatchItem = args.get(ARG_DISPATCHITEM);
      // An invalid dispatch item or type stops init after setting a message only. No page is
      // chosen and m_dispatchArgs stays null, which initContext and setContextArgs tolerate.
      if (m_strDispatchItem == null || m_strDispatchItem.length() == 0)
      {  
         setCompletionMessage(getString("MSG_INVALID_DISPATCH_ITEM"), null);
         return;
      }  
      m_strDispatchType = args.get(ARG_DISPATCHTYPE);
      // Only "action", "component" or "page" is accepted, compared case-sensitively.
      if (m_strDispatchType == null || (!m_strDispatchType.equals(TYPE_ACTION) && !m_strDispatchType.equals(TYPE_COMPONENT) && !m_strDispatchType.equals(TYPE_PAGE)))
      {  
         setCompletionMessage(getString("MSG_INVALID_DISPATCH_TYPE"), null);
         return;
      }

      // log-in-as is brought up as a nested component; retrieve the actual arguments to be used in the controller
      m_dispatchArgs = getDispatchArgs(args);

      // initialize context args
      initContext(m_dispatchArgs);
   
      // set completion pages
      initCompletionPages(m_strDispatchItem, m_strDispatchType);

      // perform basic processing for the controller
      final String loginId = APPINTGCONTROLLERLOGIN;
      final String runId = getComponentId();
      // The same class serves two component ids. Under the login id the user is already past
      // authentication, so it dispatches directly; otherwise it may first redirect to login or
      // disconnect.
      if (runId.equals(loginId))
         processAsAppIntgControllerLogin();
      else
         processAsAppIntgController();
   }

   /**
    * implement the onComplete() interface for processing after a program control is returned from an action executed via
    * ActionService.execute().
    */
   public void onComplete(String invocationId, boolean status, Map result)
   {
      // process user interface separately
      if (status == true)
      {
         // On success the action's result map decides the page and the SUCCESS context value, the
         // same as for a component return.
         dispatchItemReturn(result);
      }
      else
      {
         // set error message
         if (result != null && result.get("exception") != null)
         {
            Exception e = (Exception)result.get("exception");
            setCompletionMessage(e.getMessage(), null);
         }
         else
            setCompletionMessage();

         // since action returned false, jump to failure component
         setComponentPage(m_strFailurePage);
         // SUCCESS is set after the page is chosen; the result map is not copied into the context
         // on this path.
         getContext().set(SUCCESS, "false");
      }

   }

   /**
    * implement the onReturn() interface for processing after a program control is returned from a component to a nested or multi-frame
    * component.
    */
   public void onReturn(Form form, Map item)
   {
      // a return jump needs no further processing
      if (!getFormRequest().getJumpType().equals("returnJump"))
      {
         dispatchItemReturn(item);
      }      
   }

   /**
    * initialize session data.
    */
   protected void initSession()
   {
      // initialize client event
      initClientEvent();
      
      // initialize menu group id
      initMenuGroupId();
      
      // initialize docbase
      initDocbase();

      // initialize locale
      initLocale();
      
      // initialize theme
      initTheme();
   }
   
   /**
    * initialize client event; when set, DMF will generate the client event upon successful user authentication.
    */
   private void initClientEvent()
   {
      // These values are read from config only while the field is still empty, so a value already
      // held by this instance is kept.
      if (m_strClientEvent == null || m_strClientEvent.length() <= 0)
      {
         IConfigElement cfgElement = lookupElement(ELEMENT_CLIENTEVENT);
         if (cfgElement != null)
            m_strClientEvent = cfgElement.getValue();
      }
      
   }

   /**
    * initialize menu group id from the configuration.
    */
   private void initMenuGroupId()
   {
      if (m_strMenuGroupId == null || m_strMenuGroupId.length() <= 0)
      {
         IConfigElement cfgElement = lookupElement(ELEMENT_MENUGROUPID);
         if (cfgElement != null)
            m_strMenuGroupId = cfgElement.getValue();
      }
      
   }

   
   /**
    * initialize the docbase for DMF.
    */
   private void initDocbase()
   {
      m_strDocbase = m_args.get(ARG_DOCBASE);
      // An explicit docbase argument switches the binding's current docbase. Without one, the
      // connected docbase is written back into m_args, so later URLs and the login lookup carry
      // it.
      if (m_strDocbase != null && m_strDocbase.length() > 0)
         SessionManagerHttpBinding.setCurrentDocbase(m_strDocbase);
      else
      {
         if (SessionManagerHttpBinding.isConnected())
         {
            m_strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            m_args.add(ARG_DOCBASE, m_strDocbase);
         }
      }
   }
   
   /**
    * initialize the locale for the session.  The processing order is:
    * 1) use the incoming locale argument, if present; an unsupported locale falls back to the configured locale
    * 2) otherwise, if not yet set in this session, use the stored APPINTGLOCALE preference
    * 3) otherwise use the configured locale
    */
   private void initLocale()
   {
      IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();
      
      String locale = m_args.get(ARG_LOCALE);
      
      // check for valid locale value
      String aiLocale = "en_US";
		IConfigElement cfgElement = lookupElement(ELEMENT_LOCALE);
		if (cfgElement != null)
		   aiLocale = cfgElement.getValue();
      // An argument equal to the configured locale, ignoring case, skips the supported-locale
      // check.
      if (locale != null && !locale.equalsIgnoreCase(aiLocale))
      {
         Locale loc = LocaleService.createLocale(locale);
         boolean isValid = false;
         Locale[] locales = LocaleService.getSupportedLocales();
         for (int i = 0; i < locales.length; i++)
         {
            if (loc.equals(locales[i]))
            {
               isValid = true;
               break;
            }
         }
         // An unsupported locale falls back to the configured one, or "en_US" if none is
         // configured, rather than being rejected.
         if (!isValid)
            locale = aiLocale;
      }
      
      if (locale != null && locale.length() > 0)
      {
         Locale loc = LocaleService.createLocale(locale);
         LocaleService.setLocale(loc);
         // An explicit locale is written to preferences as well as applied. The session flag then
         // stops later requests without a locale argument from re-reading preferences.
         preferenceStore.writeString(APPINTGLOCALE, locale);
         SessionState.setAttribute(APPINTGLOCALE, TRUE);
      }
      else
      {
         // locale argument not given; check if the locale was already set in this session
         if (SessionState.getAttribute(APPINTGLOCALE) == null)
         {
            locale = preferenceStore.readString(APPINTGLOCALE);
            
            // appintg preference not set; get the locale preference from configuration file
            if (locale == null || locale.length() <= 0)
            {
      		   // The fallback from config is applied to the session but not written to
      		   // preferences.
      		   IConfigElement configElement = lookupElement(ELEMENT_LOCALE);
      		   if (configElement != null)
      		      locale = configElement.getValue();
            }   
            
            // if appintg locale preference is set; then set the locale 
            if (locale != null && locale.length() > 0)
            {
               Locale loc = LocaleService.createLocale(locale);
               LocaleService.setLocale(loc);
               SessionState.setAttribute(APPINTGLOCALE, TRUE);
            }
         }
      }
   }

   /**
    * initialize the theme for the session.
    */
   private void initTheme()
   {
      IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();
      
      String theme = m_args.get(ARG_THEME);
      if (theme != null && theme.length() > 0)
      {
         // An explicit theme is applied to the session, written to preferences and flagged in the
         // session. Later requests without a theme argument then keep the current theme untouched.
         SessionState.setAttribute("__dmfTheme", theme);
         preferenceStore.writeString(APPINTGTHEME, theme);
         SessionState.setAttribute(APPINTGTHEME, TRUE);
      }
      else
      {
         // theme argument not given; check if the theme was already set in this session
         if (SessionState.getAttribute(APPINTGTHEME) == null)
         {
            theme = preferenceStore.readString(APPINTGTHEME);
            
            // appintg preference not set; get the theme preference from configuration file
            if (theme == null || theme.length() <= 0)
            {
      		   IConfigElement configElement = lookupElement(ELEMENT_THEME);
      		   if (configElement != null)
      		      theme = configElement.getValue();
            }   
            
            // if appintg theme preference is set; then set the theme 
            if (theme != null && theme.length() > 0)
            {
               SessionState.setAttribute("__dmfTheme", theme);
               SessionState.setAttribute(APPINTGTHEME, TRUE);
            }
         }
      }

   }

   /**
    * initialize context variables used during page processing.
    */
   private void initContext(ArgumentList dispatchArgs)
   {
      if (dispatchArgs != null) 
      {
         Context context = getContext();
         
         // initialize new context names
         String filename = dispatchArgs.get(FILENAMEWITHPATH);
         // length() >= 0 is always true, so only null is filtered. An empty value is still set in
         // the context.
         if (filename != null && filename.length() >= 0)
        	 context.set(FILENAMEWITHPATH, StringUtil.replace(filename, "\\", "/"));
        	 
         String type = dispatchArgs.get(OBJECTTYPE);
         if (type != null && type.length() >= 0)
            context.set(TYPE, type);
            
         String objectId = dispatchArgs.get(OBJECTID);
         if (objectId != null && objectId.length() >= 0)
            setObjectContextArgs(objectId, context);
            
         // initialize existing context names
         IConfigContext configContext = ConfigService.getConfigContext();
         Iterator itr = dispatchArgs.nameIterator();
         while (itr.hasNext())
         {
            String name = (String)itr.next();
            // Only names that the config service knows as context names are copied. Other dispatch
            // arguments go to the dispatched item, not the context.
            if (configContext.isContextName(name))
               context.set(name, dispatchArgs.get(name));
         }
      }
      
   }
   
   /**
    * initialize completion pages for dispatch item.
    */
   private void initCompletionPages(String dispatchItem, String dispatchType)
   {
      // lookup completion pages setting for the specific dispatched item
      IConfigElement rootEle = lookupElement(ELEMENT_DISPATCHITEMS);
      if (rootEle != null)
      {
         Iterator itr = rootEle.getChildElements(ELEMENT_ITEM);
         while (itr.hasNext())
         {
            IConfigElement appintgEle = (IConfigElement)itr.next();
            
            // check if the item name matches; if so check if the type matches
            String itemName = appintgEle.getChildValue(ELEMENT_NAME);            
            // The first item matching both name and type wins. If nothing matches, the defaults
            // "success" and "failure" stay.
            if (itemName != null && itemName.equals(dispatchItem))
            {
               String itemType = appintgEle.getChildValue(ELEMENT_TYPE);
               if (itemType != null && itemType.equals(dispatchType))
               {
                  // item type matches; set the completion pages for the item
                  String page = appintgEle.getChildValue(ELEMENT_SUCCESSPAGE);
                  if (page != null && page.length() > 0)
                     m_strSuccessPage = page;
                     
                  page = appintgEle.getChildValue(ELEMENT_FAILUREPAGE);
                  if (page != null && page.length() > 0)
                     m_strFailurePage = page;

                  // return since item is found
                  return;
               }
            }
         }   
      }
      
   }
   
   /**
    * process the loginas command of the controller.
    */
   private void processAsAppIntgControllerLogin()
   {
      // generate login success event for external application
      setLoginSuccessEvent();
      
      // check dispatch type
      if (m_strDispatchType.equals(TYPE_PAGE))
      {
         setPage(m_strDispatchItem);
      }
      else 
      {
         // Under the login id, a loginas request needs no further dispatch: authentication has
         // already happened, so it only shows success.
         if (m_strDispatchItem.equals(LOGINAS))
         {
            setComponentPage(m_strSuccessPage);
            // the login is the item's outcome, listed as a returned item's is
            getContext().set(SUCCESS, TRUE);
            getContext().set(USERNAME, SessionManagerHttpBinding.getUsername());
            getContext().set(ARG_DOCBASE, SessionManagerHttpBinding.getCurrentDocbase());
            setCompletionMessage();
         }
         else
         {
            // dispatch the item to be performed
            dispatchItem(m_strDispatchItem, m_strDispatchType, m_dispatchArgs);
         }
      }
   }
   
   /**
    * process the controller.
    */
   private void processAsAppIntgController()
   {
      // check dispatch type
      if (m_strDispatchType.equals(TYPE_PAGE))
      {
         setPage(m_strDispatchItem);
      }

      else  
      {
         if (m_strDispatchItem.equals(LOGINAS))
         {
            // check if asserted to disconnect; if so, 
            // jump to the disconnect page and continue with login after successful disconnect
            String isAsserted = m_args.get(ARG_DISCONNECT);
            // A disconnect happens only when requested and already connected. The flag is removed
            // before building the return URL, so returning after disconnect does not disconnect
            // again.
            if (isAsserted != null && isAsserted.equals(TRUE) && SessionManagerHttpBinding.isConnected())
            {
               m_args.remove(ARG_DISCONNECT);
               
               // Passing null for the system session means the URL has no path-info segment; the
               // remaining m_args become the query.
               String retURL = genLoginAsDispatcherURL(null, m_args);
               // kept in the context: the disconnect page is drawn after a redirect, a request attribute would be gone
               getContext().set(RETURN_URL, retURL);
               setComponentPage(m_strDisconnectPage);
            }
            else
            {
               // Not connected: dispatch args are parked in the session and control jumps to the
               // login id, which then runs the authentication flow.
               if (!SessionManagerHttpBinding.isConnected())
               {
                  // park the dispatch arguments in the session  before proceeding with login
                  String key = storeDispatchArgs(m_args.get(ARG_DISPATCHARGS));
                  m_args.replace(ARG_DISPATCHARGS, key);
   
                  // jump to controller to continue login 
                  setComponentJump(APPINTGCONTROLLERLOGIN, m_args, getContext());            
               }
               else 
               {
                  // get the authentication scheme for obtaining the proper component name
                  HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();
                  HttpServletResponse res = (HttpServletResponse)getPageContext().getResponse();
                  String componentName = AuthenticationService.getService().getLoginComponent(req, res, m_strDocbase, m_args);
                  
                  // replace the provided arguments with the proper component name and dispatchargs
                  m_args.add(STARTCOMPONENT, APPINTGCONTROLLERLOGIN);
                  
                  // park the dispatch arguments in the session 
                  String key = storeDispatchArgs(m_args.get(ARG_DISPATCHARGS));
                  m_args.replace(ARG_DISPATCHARGS, key);
                  
                  // dispatch the login component
                  dispatchItem(componentName, TYPE_COMPONENT, m_args);
               }
            }
               
         }
         else
         {
            // check if item requires an authentication
            if (isAuthenticationRequired(m_strDispatchItem, m_strDispatchType, m_strDocbase))
            {
               // park the dispatch arguments in the session  before proceeding with login
               String key = storeDispatchArgs(m_args.get(ARG_DISPATCHARGS));
               m_args.replace(ARG_DISPATCHARGS, key);

               // jump to controller to continue login processing
               setComponentJump(APPINTGCONTROLLERLOGIN, m_args, getContext());            
            }
            else
            {
               // dispatch the item to be performed
               dispatchItem(m_strDispatchItem, m_strDispatchType, m_dispatchArgs);
            }
         }
      }
   }

   /**
    * generate the URL for recalling the loginas controller with the rest of the arguments.
    */
   private String genLoginAsDispatcherURL(String systemSession, ArgumentList args)
   {
      StringBuffer url = new StringBuffer(256);
      
      HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();
      
      // get the url for the login controller component
      url.append(Form.makeFullUrl(req, req.getContextPath())).append(LOGINAS_URL);
      
      // append system session id to the url as the path info, if given
      if (systemSession != null && systemSession.length() > 0)
      {
         url.append("/").append(systemSession);
      }
      
      boolean bFirst = true;
      
      // append the rest of the arguments to the URL as the query info
      if (args != null && !args.isEmpty())
      {
         Iterator itrNames = args.nameIterator();
         while (itrNames.hasNext()) 
         {
            String name = (String)itrNames.next();
            // System-generated form parameters are left out so the recalled component starts from
            // the caller's own arguments only.
            if (!FormProcessor.isSystemGeneratedParam(name))
            {
   
               String[] values = args.getValues(name);
               for (int i = 0; i < values.length; i++)
               {
                  String value = (String)values[i];
   
                  if (bFirst)
                  {
                     // Each value of a multi-valued name becomes its own name=value pair. A null
                     // or empty value yields "name=" with nothing after it.
                     url.append("?");
                     bFirst = false;
                  }
                  else
                     url.append("&");
   
                  url.append(name).append("=");
                  if (value != null && value.length() > 0)
                  {
                     try
                     {
                        // Values are UTF-8 URL-encoded but names are appended as they are, e.g.
                        // "docbase=my%20base".
                        url.append(URLEncoderCache.getEncodedString(value, "UTF-8"));
                     }
                     catch (UnsupportedEncodingException e)
                     {
                        throw new WrapperRuntimeException(e);
                     }
                  }
               }
            }
         }
      }   
   
      return(url.toString());
   }
   
   /**
    * check if requested action requires an authentication.
    */
   private boolean isAuthenticationRequired(String dispatchItem, String dispatchItemType, String docbase)
   {
      boolean bValid = false;
      
      if (docbase != null && docbase.length() > 0)
      {
         // docbase supplied; check if current session is connected to the docbase
         if (!SessionManagerHttpBinding.isConnectedToDocbase(docbase))
         {
            // since current session is not connected to the given docbase, validate the requested setting for authentication requirement.
            if (dispatchItemType.equals(TYPE_ACTION) || ComponentDispatcher.isRepositoryAccessRequiredComponent(dispatchItem))
               bValid = true;
         }
      }
      else
      {
         // check session to see if a connection to the docbase has been made
         if (!SessionManagerHttpBinding.isConnected())
         {
            if (dispatchItemType.equals(TYPE_ACTION) || ComponentDispatcher.isRepositoryAccessRequiredComponent(dispatchItem))
               bValid = true;
         }
      }
      
      return (bValid);
   }
   
   /**
    * generate login success event if requested.
    */
   private void setLoginSuccessEvent()
   {
      if (m_strClientEvent != null && m_strClientEvent.length() > 0)
      {
         // create the argument set for the client event
         ArgumentList argList = new ArgumentList();
         StringBuffer buffer = new StringBuffer();

         // create event argument
         buffer.append(EVENT).append('=').append(EVENT_LOGINSUCCESS);
         // Each argument value repeats its own name, e.g. the event argument's value is
         // "event=LoginSuccess".
         argList.add(EVENT, buffer.toString());
         
         // create username argument
         String userName = SessionManagerHttpBinding.getUsername();
         buffer.delete(0, buffer.length());
         buffer.append(USERNAME).append('=').append(userName);
         argList.add(USERNAME, buffer.toString());
         
         // create docbase argument
         String docbase = SessionManagerHttpBinding.getCurrentDocbase();
         buffer.delete(0, buffer.length());
         buffer.append(ARG_DOCBASE).append('=').append(docbase);
         argList.add(ARG_DOCBASE, buffer.toString());
                  
         // add authentication scheme
         HttpServletRequest req = (HttpServletRequest)getPageContext().getRequest();
         HttpServletResponse res = (HttpServletResponse)getPageContext().getResponse();
         // The docbase and login arguments from this request select which login component name is
         // reported as the authentication scheme.
         String componentName = AuthenticationService.getService().getLoginComponent(req, res, m_strDocbase, m_args);
         buffer.delete(0, buffer.length());
         buffer.append(ARG_AUTHENTICATIONSCHEME).append('=').append(componentName);
         argList.add(ARG_AUTHENTICATIONSCHEME, buffer.toString());
         
         // generate client event
         setClientEvent(m_strClientEvent, argList);
      }
   }
   
   /**
    * set the indicated page.
    */
   private void setPage(String dispatchItem)
   {
      String pageName = getPage(dispatchItem);
      if (pageName != null && pageName.length() > 0)
      {
         setComponentPage(pageName);
      }
      else
      {
         setCompletionMessage(getString("MSG_INVALID_PAGE"), null);
      }
   }
   
   /**
    * get the indicated page.
    */
   private String getPage(String dispatchItem)
   {
      String pageName = null;
      
      IConfigElement rootEle = lookupElement(ELEMENT_DISPATCHITEMS);
      if (rootEle != null)
      {
         Iterator itr = rootEle.getChildElements(ELEMENT_ITEM);
         while (itr.hasNext())
         {
            IConfigElement appintgEle = (IConfigElement)itr.next();
            
            // check if the item name matches; if so check if the type matches
            String itemName = appintgEle.getChildValue(ELEMENT_NAME);            
            if (itemName != null && itemName.equals(dispatchItem))
            {
               String itemType = appintgEle.getChildValue(ELEMENT_TYPE);
               if (itemType != null && itemType.equals(TYPE_PAGE))
               {
                  // set the page for the item
                  pageName = appintgEle.getChildValue(ELEMENT_PAGE);
                  break;
               }
            }
         }   
      }
      
      return(pageName);
   }
   
   /**
    * dispatch an item.  The item can be an action or a component.
    */
   private void dispatchItem(String dispatchItem, String dispatchItemType, ArgumentList dispatchArgs)
   {
      if (dispatchItemType.equals(TYPE_ACTION))
      {
         // add nested command to the arguments
         if (dispatchArgs != null)
            dispatchArgs.add(NAVIGATION, NESTED);
            
         // validate the action before executing it
         String errMsg = validateAction(dispatchItem, dispatchArgs);
         // validateAction returns "" when there is no problem, so a non-empty string means the
         // action is blocked.
         if (errMsg != null && errMsg.length() >= 1)
         {
            // display the message and quit
            setComponentPage(m_strFailurePage);
            setCompletionMessage(errMsg, null);
         }
         else
         {
            // execute the action
            if (!ActionService.execute(dispatchItem, dispatchArgs, getContext(), this, this))
            {
               // action execution failed; if error message is posted previously, then return, else post generic error message
               setComponentPage(m_strFailurePage);
               // A message already posted by the action is preferred; the generic failure text is
               // shown only when none is pending.
               if (!setCompletionMessage()) 
                  setCompletionMessage(getString("MSG_ACTION_FAILED"), null);
            }
         }
      }   
      else if (dispatchItemType.equals(TYPE_COMPONENT))
      {
         // using nested jump, execute the requested component 
         setComponentNested(dispatchItem, dispatchArgs, getContext(), this);
      }   
   }
   
   /**
    * validate the action to be performed.
    */
   private String validateAction(String action, ArgumentList argList)
   {
      StringBuffer errBuf = new StringBuffer();
      
      // only check for the actions that change document's lifecycle state
      if (action.equals(CHECKIN) || action.equals(PROMOTE) || action.equals(DEMOTE) || action.equals(APPLYLIFECYCLE) || action.equals(DETACHLIFECYCLE) || action.equals(SUSPENDLIFECYCLE) || action.equals(RESTORELIFECYCLE))
      {
         try
         {
            // check if object is locked
            String objId = argList.get(OBJECTID);
            String lockOwner = argList.get(LOCKOWNER);
   
            // A lock owner passed in the arguments is trusted over the repository. The object is
            // fetched only when none is given.
            if (lockOwner == null || lockOwner.length() < 1)
            {
               if (objId != null)
               {
                  IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(objId));
                  if (sysObject != null)
                     lockOwner = sysObject.getLockOwner();
               }
            }
   
            String currUser = getDfSession().getLoginUserName();
            if (action.equals(CHECKIN))
            {
               // Checkin is refused when the document is locked by someone else. The other actions
               // are refused when the document is locked at all, with a different message when the
               // lock owner is the current user.
               if (currUser != null && lockOwner != null && !currUser.equals(lockOwner))
                  errBuf.append(getString("MSG_DOCUMENT_LOCKED")).append(lockOwner);
            }
            else
            {
               if (currUser != null && lockOwner != null && currUser.equals(lockOwner))
                  errBuf.append(getString("MSG_DOCUMENT_CHECKED_OUT"));
               else
               {
                  if (lockOwner != null && lockOwner.length() > 0)
                     errBuf.append(getString("MSG_DOCUMENT_LOCKED")).append(lockOwner);
               }
            }
         }
         catch (DfException e)
         {
            // Any repository error during the lookup is reported as document not found.
            errBuf.append(getString("MSG_DOCUMENT_NOT_FOUND"));
         }
      }
         
      return(errBuf.toString());
   }  
   
   /**
    * handle the return of the action dispatcher.
    */
   private void dispatchItemReturn(Map result)
   {
      Context ctx = getContext();

      // specially process the login as action
      if (m_strDispatchItem.equals(LOGINAS))
         setLoginSuccessEvent();

      if (result != null)
      {
         if (result.get(SUCCESS) != null)
         {
            setContextArgs(result);
            // Any value other than "true", ignoring case, counts as failure.
            if (((String)result.get(SUCCESS)).equalsIgnoreCase(TRUE))
            {
               ctx.set(SUCCESS, "true");
               setCompletionMessage();
               setComponentPage(m_strSuccessPage);
            }   
            else
            {
               ctx.set(SUCCESS, "false");
               setCompletionMessage();
               setComponentPage(m_strFailurePage);
            }   
         }
         else
         {
            if (result.get("exception") != null)
            {
               Exception e = (Exception)result.get("exception");
               setCompletionMessage(e.getMessage(), null);
               ctx.set(SUCCESS, "false");
            }
            else
            {
               // A non-null result with neither a success flag nor an exception is treated as a
               // user cancel.
               ctx.set(SUCCESS, "cancel");
            }   
            setComponentPage(m_strFailurePage);
         }
      }
      else
      {
         // A null result is also treated as cancel and goes to the failure page.
         setComponentPage(m_strFailurePage);
         ctx.set(SUCCESS, "cancel");
      }
   }
   
   /**
    * set the context args for completion.
    */
   private void setContextArgs(Map result)
   {
      Context ctx = getContext();

      for (Iterator itr = result.entrySet().iterator(); itr.hasNext();)
      {
         Map.Entry entry = (Map.Entry)itr.next();
         String key = (String)entry.getKey();

         Object entryValue = entry.getValue();
         String value = null;
         if (entryValue != null)
            value = entry.getValue().toString();
         if (key != null && value != null)
         {
            // process new context names first
            if (key.equalsIgnoreCase(FILENAMEWITHPATH))
            {
               if (value != null && value.length() > 0)
                  ctx.set(FILENAMEWITHPATH, StringUtil.replace(StringUtil.replace(value, "\\", "/"), "'", "\\'"));
            }
            else
            {   
               // skip objectId; the object context args are set below
               if (!key.equalsIgnoreCase(OBJECTID))
               {
                  // process existing context names 
                  ctx.set(key, value);
               }
            }  
         }

         
      }

      // set object args; support for new or remapped ID
      String objId = (String)result.get(OBJECTID);
      if ((objId == null || objId.length() <= 0) && m_dispatchArgs != null)
         objId = m_dispatchArgs.get(OBJECTID);

      Object objNewIds = null;
      // Either of the two new-id map names is accepted, with "newObjectIds" preferred. The map is
      // keyed by old id, so a checkin that creates a new version redirects the context to the new
      // object.
      if (result.get(NEWOBJECTIDS) != null)
         objNewIds = result.get(NEWOBJECTIDS);
      else
         objNewIds = result.get(NEW_OBJECT_IDS);
      if (objNewIds != null)
      {
         Map newObjIds = (Map)objNewIds;
         if (!newObjIds.isEmpty())
         {
            String newId = (String)newObjIds.get(objId);
            if (newId != null && newId.length() > 0)
               objId = newId;
         }
      }
      if (objId != null && objId.length() > 0)
         setObjectContextArgs(objId, ctx);

      // set the current docbase
      ctx.set(ARG_DOCBASE, SessionManagerHttpBinding.getCurrentDocbase());
   }

   /**
    * set the object related context arguments.
    */
   private void setObjectContextArgs(String objectId, Context ctx)
   {
      if (SessionManagerHttpBinding.isConnected() && objectId != null && objectId.length() > 0)
      {
         try
         {
            // lookup the object and update the context object values
            IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(objectId));

            // set current object id
            ctx.set(OBJECTID, objectId);

            // set current object name
            String strTemp = sysObject.getObjectName();
            if (strTemp != null && strTemp.length() > 0)
               ctx.set(OBJECTNAME, StringUtil.replace(strTemp, "'", "\\'"));

            // set current object type
            strTemp = sysObject.getType().getName();
            if (strTemp != null && strTemp.length() > 0)
               ctx.set(OBJECTTYPE, strTemp);

            // set content type
            strTemp = sysObject.getContentType();
            if (strTemp != null && strTemp.length() > 0)
               ctx.set(CONTENTTYPE, strTemp);

            // set object owner
            strTemp = sysObject.getOwnerName();
            if (strTemp != null && strTemp.length() > 0)
               ctx.set(OBJECTOWNER, strTemp);

            // set folder id
            strTemp = sysObject.getFolderId(0).getId();
            if (strTemp != null && strTemp.length() > 0)
               ctx.set(FOLDERID, strTemp);
               
            // set lock owner
            strTemp = sysObject.getLockOwner();
            // The lock owner is set even when empty, so a stale owner from an earlier object is
            // overwritten.
            ctx.set(LOCKOWNER, strTemp);

         }
         catch (DfException e)
         {
            // clear all object related ids and values
            ctx.remove(OBJECTID);
            ctx.remove(LOCKOWNER);
            ctx.remove(OBJECTNAME);
            ctx.remove(OBJECTTYPE);
            ctx.remove(CONTENTTYPE);
            ctx.remove(OBJECTOWNER);
         }
      }
   }

   /**
    * show the last posted message, if any; returns whether a message was shown.
    */
   private boolean setCompletionMessage()
   {
      boolean bDisplayMsg = false;
      String msg = null;
      if (MessageService.isDisplayMessage())
      {
         msg = MessageService.getLastMessage();
         if (msg != null && msg.length() > 0)
         {  
            setCompletionMessage(msg, null);
            // The list is cleared after showing its last message, so the same message is not
            // reported twice.
            MessageService.clearMessageList();
            bDisplayMsg = true;
         }     
      }
      return(bDisplayMsg);
   }
   
   /**
    * set the message and detail messages to variables and labels; replace white and escape characters.
    */
   private void setCompletionMessage(String message, String detail)
   {
      String string = null;
      
      // message
      if (message != null && message.length() > 0)
      {
         // The context copy has CR, LF and tab turned into spaces; the label copy is HTML-escaped
         // from the original text instead.
         string = StringUtil.replace(message, m_chWhiteSpaces, m_chSpace);
         getContext().set(MESSAGE, string);
         string = SafeHTMLString.escapeText(message);
         setMessageLabel(string);
      }

      // detail message
      if (detail != null && detail.length() > 0)
      {
         string = StringUtil.replace(detail, m_chWhiteSpaces, m_chSpace);
         getContext().set(DETAIL, string);
         string = SafeHTMLString.escapeText(detail);
         setDetailLabel(string);
      }
   }
   
   /**
    * set the message label control.
    */
   private void setMessageLabel(String label)
   {
      if (label != null && label.length() > 0)
      {
         Label labelControl = (Label)getControl(LABEL_MESSAGE, Label.class);
         if (labelControl != null)
         {
            labelControl.setLabel(label);
         }
      }
   }
   
   /**
    * set the detail label control.
    */
   private void setDetailLabel(String label)
   {
      if (label != null && label.length() > 0)
      {
         Label labelControl = (Label)getControl(LABEL_DETAIL, Label.class);
         if (labelControl != null)
         {
            labelControl.setLabel(label);
         }
      }
   }
   
   /**
    * retrieve the dispatch arguments from the request or from arguments.
    */
   private ArgumentList getDispatchArgs(ArgumentList args)
   {
      // get dispatch args from either the request or from controller's arguments
      String dispatchArgs = getRequestParameter(ARG_DISPATCHARGS);
      if (dispatchArgs != null && dispatchArgs.length() > 0)
      {
         // remove arguments from the store
         dispatchArgs = retrieveDispatchArgs(dispatchArgs);
      }
      else
      {
         // get args from the controller; remove arguments from the store
         dispatchArgs = args.get(ARG_DISPATCHARGS);
         // With no request parameter, the controller's own argument is used. This is the path
         // taken when the login component is entered by setComponentJump with the key already in
         // m_args.
         dispatchArgs = retrieveDispatchArgs(dispatchArgs);
      }
      // The argument is rewritten with the unparked value, so later code reading ARG_DISPATCHARGS
      // sees the real string rather than the session key.
      args.replace(ARG_DISPATCHARGS, dispatchArgs);
      
      ArgumentList dispatchArgList = null;
      if (dispatchArgs != null && dispatchArgs.length() > 0)
      {
         // support for escape characters in filename arg; get the actual filename
         String filename = null;
         Vector presetTokens = StringUtil.splitString(dispatchArgs, ENCODER_DELIMITER_COMMA);
         for (int i = 0; i < presetTokens.size(); i++) 
         {
            String token = (String)presetTokens.get(i);
            // Only a token containing the filename name is scanned, and the text after its first
            // "~" is kept. If that raw value itself holds a "~", it replaces the decoded filename
            // below, so a tilde inside a path survives decoding.
            int index = token.indexOf(FILENAMEWITHPATH, 0);
            if (index > -1)
            {
               int equalIndex = token.indexOf(ENCODER_DELIMITER_EQUALS, 0);
               if (equalIndex > -1)
               {
                  filename = token.substring(equalIndex + 1);
                  break;
               }
            }
         }

         // Decoding uses "~" as the name/value separator and "|" between pairs, e.g.
         // "objectId~0900|filenamewithpath~c:\a.doc".
         dispatchArgList = new ArgumentList();
         for (int i = 0; i < presetTokens.size(); i++)
         {
            String token = (String)presetTokens.get(i);
            int equalIndex = token.indexOf(ENCODER_DELIMITER_EQUALS);
            if (equalIndex > 0)
               dispatchArgList.add(token.substring(0, equalIndex), token.substring(equalIndex + 1));
         }
   
         // support for decoding the possible filename tilde escape character
         if (filename != null && filename.indexOf(ENCODER_DELIMITER_EQUALS) > -1)
            dispatchArgList.replace(FILENAMEWITHPATH, filename);
      }   
      else   
         dispatchArgList = new ArgumentList();
      
      return(dispatchArgList);
   }
   
   private static long s_counter = 0;
   private static final String s_strDispatchArgsKey = "__appIntgDispatchArgs";

   /**
    * store the dispatch arguments in the session under a generated key and return that key.
    */
   private synchronized static String storeDispatchArgs(String key)
   {
      // generate alternative key to hide the arguments in the preset arguments
      if (key != null && !key.startsWith(s_strDispatchArgsKey))
      {
         // The counter is static and the method is synchronized, so keys stay distinct across
         // concurrent requests within one session id. The wrap to zero only matters after
         // Long.MAX_VALUE stores.
         s_counter++;
         if (s_counter >= Long.MAX_VALUE)
            s_counter = 0;
         // Key is the fixed prefix plus session id plus a counter, e.g. "__appIntgDispatchArgs" +
         // session id + 42. retrieveDispatchArgs recognises a stored entry only by that prefix, so
         // a raw value that already starts with it is passed through unstored rather than wrapped
         // twice.
         String altKey = s_strDispatchArgsKey + SessionState.getSessionId() + s_counter;
         SessionState.setAttribute(altKey, key);
         key = altKey;
      }
      
      return(key);
   }
   
   /**
    * retrieve the dispatch arguments from the session.
    */
   private static String retrieveDispatchArgs(String key)
   {
      // retrieve actual key arguments given the alternative key
      String strDispatchArgs = key;
      // A value without the prefix is returned as is, so raw dispatch args and parked keys take
      // the same path. A parked entry is removed on first read; a second retrieval with the same
      // key returns null.
      if (key != null && key.startsWith(s_strDispatchArgsKey))
      {
         strDispatchArgs = (String)SessionState.getAttribute(key);
         SessionState.removeAttribute(key);
      }
      
      return(strDispatchArgs);
   }   
   
   // private member variables
   private ArgumentList m_args = null;
   private String m_strDocbase = null;
   private String m_strDispatchItem = null;
   private String m_strDispatchType = null;
   private ArgumentList m_dispatchArgs = null;
   /**
    * These defaults are page names used unless initCompletionPages finds overrides for the item.
    */
   private String m_strSuccessPage = "success";
   private String m_strFailurePage = "failure"; 
   private String m_strDisconnectPage = "disconnect";
   private String m_strClientEvent = null;
   private String m_strMenuGroupId = null;
   
   // constants
   // component ids
   private static final String APPINTGCONTROLLERLOGIN = "appintgcontrollerlogin";
   private static final String LOGINAS_URL = "/component/" + APPINTGCONTROLLERLOGIN;

   // type definitions
   private static final String TYPE_ACTION = "action";
   private static final String TYPE_COMPONENT = "component";
   private static final String TYPE_PAGE = "page";
   
   // page definitions
   private static final String PAGE_SUCCESS = "success";
   private static final String PAGE_FAILURE = "failure"; 
   private static final String PAGE_DISCONNECT = "disconnect"; 
   
   // action definitions
   private static final String LOGINAS = "loginas";
   private static final String TRUE = "true";
   private static final String USERNAME = "username";
   private static final String ARG_DISPATCHITEM = "dispatchitem";
   private static final String ARG_DISPATCHTYPE = "dispatchtype";
   private static final String ARG_DISPATCHARGS = "dispatchargs";
   private static final String ARG_LOCALE = "locale";
   private static final String ARG_THEME = "theme";
   private static final String ARG_DOCBASE = "docbase";
   private static final String ARG_DISCONNECT = "disconnect";
   private static final String ARG_AUTHENTICATIONSCHEME = "authenticationscheme";
   private static final String APPINTGLOCALE = "ailocale";
   private static final String APPINTGTHEME = "aitheme";

   // configuration values
   private static final String ELEMENT_LOCALE = "locale";
   private static final String ELEMENT_THEME = "theme";
   private static final String ELEMENT_CLIENTEVENT = "clientevent";
   private static final String ELEMENT_MENUGROUPID = "menugroupid";
   private static final String ELEMENT_DISPATCHITEMS = "dispatchitems";
   private static final String ELEMENT_ITEM = "item";
   private static final String ELEMENT_NAME = "name";
   private static final String ELEMENT_TYPE = "type";
   private static final String ELEMENT_PAGE = "page";
   private static final String ELEMENT_SUCCESSPAGE = "successpage";
   private static final String ELEMENT_FAILUREPAGE = "failurepage";
   private static final String EVENT = "event";
   private static final String EVENT_LOGINSUCCESS = "LoginSuccess";

   // context variable names
   public static final String FOLDERID = "folderId";
   public static final String OBJECTID = "objectId";
   public static final String NEWOBJECTIDS = "newObjectIds";
   public static final String NEW_OBJECT_IDS = "old2newObjectIds";
   public static final String OBJECTNAME = "objectName";
   public static final String OBJECTTYPE = "objectType";
   public static final String CONTENTTYPE = "contentType";
   public static final String TYPE = "type";
   public static final String OBJECTOWNER = "objectOwner";
   public static final String LOCKOWNER = "lockOwner";
   public static final String FILENAMEWITHPATH = "filenamewithpath";
   public static final String SUCCESS = "success";
   public static final String STARTCOMPONENT = "startComponent";
   public static final String RETURN_URL = "RETURN_URL";
   public static final String MESSAGE = "message";
   public static final String LABEL_MESSAGE = "labelmessage";
   public static final String DETAIL = "detail";
   public static final String LABEL_DETAIL = "labeldetail";
   public static final String APPINTGMENUBAR = "appintgmenubar";
   public static final String NAVIGATION = "navigation";
   public static final String NESTED = "nested";

   // action names
   private static final String CHECKIN = "checkin";
   private static final String PROMOTE = "promote";
   private static final String DEMOTE = "demote";
   private static final String APPLYLIFECYCLE = "applylifecycle";
   private static final String DETACHLIFECYCLE = "detachlifecycle";
   private static final String SUSPENDLIFECYCLE = "suspendlifecycle";
   private static final String RESTORELIFECYCLE = "restorelifecycle";

   // constants for string substitution
   private static final String ENCODER_DELIMITER_EQUALS = "~";
   private static final String ENCODER_DELIMITER_COMMA = "|";

   // space character
   public static final char m_chSpace = ' ';
   // array of characters needing to be replaced with space
   public static final char[] m_chWhiteSpaces = {'\r', '\n', '\t'};
}
