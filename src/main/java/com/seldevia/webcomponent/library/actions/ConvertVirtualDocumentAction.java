/*
 * Switches a document between virtual and simple by setting its virtual-document flag and saving
 * it. queryExecute decides whether the action is offered using only request arguments: object
 * type, lock owner, linkCount and isVirtualDoc. execute checks again that the object exists and
 * that the user's permit is high enough, sets the flag, then saves in a way that depends on
 * whether the object is new or checked out. For a checked-out object with permit exactly 5, the
 * save is deferred: a prompt is nested and ReturnHandler either runs the checkin action or reverts
 * the unsaved change.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class ConvertVirtualDocumentAction
	implements IActionExecution, IActionPrecondition
{
	private static final String NLS_BUNDLE = "com.seldevia.web.formext.clipboard.ConvertVirtualDocumentActionErrorsNlsProp";


	public String[] getRequiredParams()
	{
		return new String[]{"objectId"};
	}

	public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList args, Context context, Component component)
	{

		boolean	fSuccess = false;
		IDfSession sess = component.getDfSession();

		String strNlsBundle = config.getChildValue("nlsbundle");
		new NlsResourceBundle(strNlsBundle);


		try
		{
			String strObjId = args.get("objectId");

			String strLockOwner = args.get("lockOwner");
			String strUserId = sess.getLoginUserName();

			// Folders and cabinets are never offered either action, and neither are objects locked
			// by another user.
			if (FolderUtil.isFolderType(strObjId) || FolderUtil.isCabinetType(strObjId))
			{
				return fSuccess;
			}
								
			if ( strUserId != null && strLockOwner != null && strLockOwner.length() > 0 && !strUserId.equals(strLockOwner) )
			{
				return fSuccess;
			}
			// A linkCount above 0.6 marks the document as virtual. Without it, isVirtualDoc equal
			// to "true" or a number above 0.6 does. An unparsable linkCount throws, which the
			// catch turns into false.
			String son = args.get("linkCount");
			double son2 = 0;
			boolean isv = false;
			if( son != null ) {
				son2 = Double.parseDouble(son);
				if (son2 > .6) {
					isv = true;
				}
			}
			if( !isv ) {
				son = args.get("isVirtualDoc");
				if( son != null ) {
					if (son.equals("true")) {
						isv = true;
					} else {
						try { if (Double.parseDouble(son) > .6) { isv = true; } } catch (Exception xxx) {}
					}
				}
			}

			if (strActionName.equals("makevirtual"))
			{
				if( !isv ) { fSuccess = true; }
			} else if(strActionName.equals("makesimple")) {
				// son2 stays 0 when linkCount is absent. For example, linkCount "0" with
				// isVirtualDoc "true" offers makesimple, while linkCount "2" hides it.
				if( isv && son2 <= .6 ) {
					fSuccess = true;
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		return fSuccess;
	}

	/**
	* <b>IActionExecution - execute</b><br/>
	* <pre>
	* Implementation of IActionExecution.execute(). Executes the action for the given preconditions.
	* </pre>
	*/
	public boolean execute(String strActionName, IConfigElement config, ArgumentList args, Context context, Component component, Map status)
	{

		boolean fSuccess = false;

		IDfSysObject dfObj = null;
		boolean fPermissionExist = false;

		// CHECK IF OBJECTID EXISTS.
		String objId = args.get("objectId");
		String strNlsBundle = config.getChildValue("nlsbundle");
		NlsResourceBundle nlsResourceBundle = new NlsResourceBundle(strNlsBundle);
		MessageService messageService = new MessageService();


		IDfSession sess = component.getDfSession();

		// Existence is checked before getObject, and the failure is recorded both in the
		// completion status and as a page error.
		if (!DocbaseUtils.doesDocbaseObjectExist(objId))
		{
			ActionExecutionUtil.setCompletionError(status, nlsResourceBundle, "MSG_OBJECT_NO_LONGER_EXIST", component, null, null);
			ErrorMessageService.getService().setNonFatalError(nlsResourceBundle, "MSG_OBJECT_NO_LONGER_EXIST", component, null, null);
			return fSuccess;
		}

		try
		{
			dfObj = (IDfSysObject)sess.getObject(new DfId( objId ));

			fPermissionExist = false;
			String strLockOwner = args.get("lockOwner");
			String strUserName = sess.getLoginUserName();

			// If the object is locked by the current user, a permit of at least 5 is enough;
			// otherwise at least 6 is needed. For example, permit 5 on an unlocked object is
			// denied.
			int permit = dfObj.getPermit();

			if ( strUserName != null && strLockOwner != null && strLockOwner.length() > 0 && strUserName.equals(strLockOwner) )
			{
				if( permit >= 5 ) { fPermissionExist = true; }
			} else {
				if (permit >= 6) { fPermissionExist = true; }
			}

			if (!fPermissionExist)
			{
				if (strActionName.equals("makevirtual"))
				{
					ActionExecutionUtil.setCompletionError(status, nlsResourceBundle, "MSG_INSUFFICIENT_PRIVILEGES_CONVERTTOVD", component, null, null);
					messageService.addMessage(nlsResourceBundle, "MSG_INSUFFICIENT_PRIVILEGES_CONVERTTOVD", component, null);
				}
				else if (strActionName.equals("makesimple"))
				{
					ActionExecutionUtil.setCompletionError(status, nlsResourceBundle, "MSG_INSUFFICIENT_PRIVILEGES_CONVERTTODOC", component, null, null);
					messageService.addMessage(nlsResourceBundle, "MSG_INSUFFICIENT_PRIVILEGES_CONVERTTODOC", component, null);
				}
			}
			else
			{
				if (strActionName != null)
				{
					String msg = null;
					String	confirmMessage = null;
					if (strActionName.equals("makevirtual"))
					{
						dfObj.setIsVirtualDocument(true);
						msg = "MSG_CONVERTTOVD_SUCCESS";
						confirmMessage = nlsResourceBundle.getString("MSG_CONVERTTOVD_CONFIRM", LocaleService.getLocale());
					}
					else if (strActionName.equals("makesimple"))
					{
						dfObj.setIsVirtualDocument(false);
						msg = "MSG_CONVERTTODOC_SUCCESS";
						confirmMessage = nlsResourceBundle.getString("MSG_CONVERTTODOC_CONFIRM", LocaleService.getLocale());
					}
				
					// A new object is not saved here; the flag change stays only on the in-memory
					// object.
					if ( dfObj.isNew() ) {
						;
					}
					else if (dfObj.isCheckedOut())
					{
						// With permit exactly 5, the user is prompted to continue with checkin
						// instead of calling saveLock.
						if (permit == 5)
						{

							ArgumentList argument = new ArgumentList();
							argument.add("title", "Warning :");
							argument.add("message", confirmMessage);
							String[] temp = new String[2];
							temp[0] = "continue";
							temp[1] = "cancel";
							argument.add("button", temp);
							argument.add("dontshowagain", "false");
							component.setComponentNested("prompt", argument, context, new ReturnHandler(args, context, component, dfObj, nlsResourceBundle, msg));
						}
						else
						{
							// saveLock saves the change and keeps the checkout lock.
							dfObj.saveLock();
							messageService.addMessage(nlsResourceBundle, msg, component, null);
						}
					}
					else
					{
						dfObj.save();
						messageService.addMessage(nlsResourceBundle, msg, component, null);
					}
					// Set even when the save waits on the prompt, so the return value does not
					// reflect whether the later checkin succeeded.
					fSuccess = true;
				}
			}
		}
		catch (Exception e)
		{
			// Revert discards the unsaved flag change. A revert failure is ignored so the original
			// error is the one reported.
			try
			{
				if (dfObj != null)
					dfObj.revert();
			}
			catch (DfException dx)
			{
			}
			ActionExecutionUtil.setCompletionError(status, nlsResourceBundle, "MSG_CONVERTVIRTUAL_ERROR", component, null, e);
			WebComponentErrorService.getService().setNonFatalError(nlsResourceBundle, "MSG_CONVERTVIRTUAL_ERROR", component, null, e);
		}

		return fSuccess;
	}

	//***********************************************************************************************************
	// inner class : return listner 
	//***********************************************************************************************************
	private class ReturnHandler implements IReturnListener, IActionCompleteListener
	{
		private Component m_component = null;
		private ArgumentList m_args = null;
		private Context m_context = null;
		private IDfSysObject m_sysObj = null;
		private NlsResourceBundle m_nlsResBndl = null;
		private String m_dispalyMsg = null;

		ReturnHandler(ArgumentList args, Context context, Component component, IDfSysObject sysObj, NlsResourceBundle nlsResBndl, String dispalyMsg)
		{
			m_component = component;
			m_args = args;
			m_context = context;

			m_sysObj = sysObj;
			m_nlsResBndl = nlsResBndl;
			m_dispalyMsg = dispalyMsg;
		}

		/**
		 * Only the "continue" button runs checkin, with the original arguments and this object as
		 * completion listener. Any other answer, including a null button, reverts the flag change.
		 */
		public void onReturn(Form form, Map returnValues)
		{
			String str = (String) returnValues.get("button");
			if (str != null && str.equals("continue"))
				ActionService.execute("checkin", m_args, m_context, m_component, this);
			else
			{
				try
				{
					m_sysObj.revert();
				}
				catch (DfException x)
				{
				}
			}
		}

		/**
		 * The success message is added only when the checkin status reports success. Otherwise the
		 * in-memory change is reverted.
		 */
		public void onComplete(String actionName, boolean success, Map status)
		{
			if (status != null && status.get("success") == "true")
			{
				MessageService messageService = new MessageService();
				messageService.addMessage(m_nlsResBndl, m_dispalyMsg, m_component, null);
			}
			else
			{
				try
				{
					m_sysObj.revert();
				}
				catch (DfException x)
				{
				}
			}
		}
	}

}
