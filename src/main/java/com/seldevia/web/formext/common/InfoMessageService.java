package com.seldevia.web.formext.common;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * A simple class designed to pass on messages to visually notify a user of a result of
 * an asychronous operation. By default, this class will simply write the message
 * to the trace output. To handle messages, a class would need to be
 * derived from this one and override the <code>handleMessage(...)</code>
 * method. To use an instance of the derived class, set its class name in the
 * <code>application.infomessageservice.class</code> element of app.xml.
 * If the <code>application.infomessageservice</code> element is not defined,
 * this class will be instantiated.
 * <br><br>Messages can be marked low or high priority. Low priority is reserved
 * for messages that wouldn't require immediate user attention such as messages
 * meaning that everything is Ok. High priority is reserved for messages that
 * require immediate user attention such as error messages
 *
 **/
public class InfoMessageService implements Serializable
    {   
	//---------------------------------------------------------------------
	// Private Data Members
	//---------------------------------------------------------------------
	private static InfoMessageService m_service = null;

	//---------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------
	public InfoMessageService()
		{
		}

	//---------------------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------------------
	/**
	 * Get access to the message service.
	 * @return InfoMessageService
	 */
	public static synchronized InfoMessageService getService()
		{
		// Return an existing instance, if found.
		if (m_service != null)
			return m_service;

		// Try to retrieve the configuration element for this service.
		InfoMessageService service   = null;
		Context      context   = null;
		IConfigElement   eltService = null;

		// The service is looked up in the application context, not a user context, so the choice
		// of class is shared by all users.
		context   = Context.getApplicationContext();
		eltService = ConfigService.getConfigLookup().lookupElement(
				"application.infomessageservice", context);

		// If the configuration element is defined then attempt to instantiate
		// the service using the class referenced in the configuration.
		if (eltService != null)
			{
			String strClass = eltService.getChildValue(
				"class");

			// The element is present but the class is missing, which is treated as a configuration
			// error rather than falling back to the base class.
			if ((strClass == null) || (strClass.length() == 0))
				throw new WrapperRuntimeException(
					"application.infomessageservice.class not specified in app.xml");

			try
				{
				Class  clsService = Class.forName(strClass);
				// The configured class needs a public no-argument constructor and must extend
				// InfoMessageService, otherwise the cast fails with a ClassCastException that is
				// not wrapped.
				service = (InfoMessageService) clsService.newInstance();
				// The instance is cached only after it is created without error, so a failure is
				// retried on the next call.
				m_service = service;
				}
			catch (ClassNotFoundException e)
				{
				throw new WrapperRuntimeException(e);
				}
			catch (IllegalAccessException e)
				{
				throw new WrapperRuntimeException(e);
				}
			catch (InstantiationException e)
				{
				throw new WrapperRuntimeException(e);
				}
			}
		else
			{
			// If the configuration element is not defined, then instantiate
			// the base service class directly.
			m_service = new InfoMessageService();
			}
		
		return m_service;
		}

	/**
	 * Adds a message taken from the strings of the form.
	 * @param form Form
	 * @param strMessageId String
	 */
	public void addMessage(Form form, String strMessageId)
		{
		addNewMessage(form, strMessageId, null, null, false);
		}

	/**
	 * Adds a message taken from the strings of the form.
	 * @param form Form
	 * @param strMessageId String
	 * @param arrInfo Object[]
	 */
	public void addMessage(Form form, String strMessageId, Object[] arrInfo)
		{
		addNewMessage(form, strMessageId, arrInfo, null, false);
		}

	/**
	 * Adds a message taken from the NLS resource class.
	 * @param resClass NlsResourceClass
	 * @param strMessageId String
	 * @param form Form
	 * @param arrInfo Object[]
	 */
	public void addMessage(NlsResourceClass resClass, String strMessageId, Form form, Object[] arrInfo)
		{
		addNewMessage(resClass, strMessageId, form, arrInfo, null, false);
		}

	/**
	 * Adds a message taken from the strings of the form, with details and priority.
	 * @param form Form
	 * @param strMessageId String
	 * @param strDetails String
	 * @param bHighPriority boolean
	 */
	public void addDetailedMessage(Form form, String strMessageId, String strDetails, boolean bHighPriority)
		{
		addNewMessage(form, strMessageId, null, strDetails, bHighPriority);
		}

	/**
	 * Adds a message taken from the strings of the form, with details and priority.
	 * @param form Form
	 * @param strMessageId String
	 * @param arrInfo Object[]
	 * @param strDetails String
	 * @param bHighPriority boolean
	 */
	public void addDetailedMessage(Form form, String strMessageId, Object[] arrInfo, String strDetails, boolean bHighPriority)
		{
		addNewMessage(form, strMessageId, arrInfo, strDetails, bHighPriority);
		}

	/**
	 * Adds a message taken from the NLS resource class, with details and priority.
	 * @param resClass NlsResourceClass
	 * @param strMessageId String
	 * @param form Form
	 * @param arrInfo Object[]
	 * @param strDetails String
	 * @param bHighPriority boolean
	 */
	public void addDetailedMessage(NlsResourceClass resClass, String strMessageId, Form form, Object[] arrInfo, String strDetails, boolean bHighPriority)
		{
		addNewMessage(resClass, strMessageId, form, arrInfo, strDetails, bHighPriority);
		}

	/**
	 * Shows the new messages; the behaviour is defined by handleShowNewMessages.
	 * @param form Form
	 */
	public void showNewMessages(Form form)
		{
		handleShowNewMessages(form);
		}

	//---------------------------------------------------------------------
	// Protected Methods
	//---------------------------------------------------------------------
	protected void handleShowNewMessages(Form form)
		{
		}

	//---------------------------------------------------------------------
	// Private Methods
	//---------------------------------------------------------------------
	/*
	 * Looks up the message in the strings of the form, inserts the supplied
	 * parameters and passes it with its details and priority to handleMessage.
	 */
	private void addNewMessage(Form form, String strMessageId, Object[] arrInfo, String strDetails, boolean bHighPriority)
		{
		// Both checks run before any lookup, so a null form never reaches getString.
		if (form == null || strMessageId == null)
			{
			throw new IllegalArgumentException(
				"Form and message ID must be valid!");
			}

		String strMessage  = form.getString(strMessageId);
		// A missing message is traced and dropped rather than thrown, so callers never see a
		// failure for an unknown ID.
		if ((strMessage == null) || (strMessage.length() <= 0))
			{
			Trace.println(
				"Could not find message with id '" + strMessageId + "' in form '" +
				form.getName() + "'. This message has not been added.");
			return;
			}

		// If plug-in data is passed into this method, insert it into the
		// message contents.
		if ((arrInfo != null) && (arrInfo.length > 0))
			strMessage = MessageFormat.format(strMessage, arrInfo);

		handleMessage(strMessage, form, strDetails, bHighPriority);
		}

	/*
	 * Looks up the message in the NLS resource class for the current locale,
	 * inserts the supplied parameters and passes it with its details and
	 * priority to handleMessage.
	 */
	private void addNewMessage(NlsResourceClass resClass, String strMessageId, Form form, Object[] arrInfo, String strDetails, boolean bHighPriority)
		{
		// Here the form may be null; it is only passed on to handleMessage.
		if (resClass == null || strMessageId == null)
			{
			throw new IllegalArgumentException(
				"Nls Class and ID must be valid!");
			}

		// The text comes from the current locale of LocaleService, not from the form.
		String strMessage  = resClass.getString(strMessageId,
			LocaleService.getLocale());

		if ((strMessage == null) || (strMessage.length() <= 0))
			{
			Trace.println(
				"Could not find message with id '" + strMessageId + "' in nls class '" +
				resClass.getBundleName() + "'. This message has not been added.");
			return;
			}

		// If plug-in data is passed into this method, insert it into the
		// message contents.
		if ((arrInfo != null) && (arrInfo.length > 0))
			strMessage = MessageFormat.format(strMessage, arrInfo);

		handleMessage(strMessage, form, strDetails, bHighPriority);
		}

	/**
	 * This method handles a message. By default, it writes it to the trace output.
	 * @param strMessage String
	 * @param form Form
	 * @param strDetails String
	 * @param bHighPriority boolean
	 */
	protected void handleMessage(String strMessage, Form form, String strDetails, boolean bHighPriority)
		{
		// The default handler only traces; subclasses named in configuration override it to show
		// the message.
		Trace.println("Message received: " + strMessage + ", details: " +
			strDetails + ", message priority: " + (bHighPriority ? "high" : "low"));
		}

	}
