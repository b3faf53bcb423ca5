/*
 * Creates preset services for a TaskSpace application and docbase. getPresetService asks the local
 * DFC client for a PresetService tied to the caller's session manager, then gives it a context
 * from TaskSpacePresetContext.getInstance. If creation throws a DfException other than
 * DfServiceInstantiationException, or if setting the context fails, it falls back to
 * getNewPresetService. That method builds a new session manager from the preset repository user's
 * credentials and stores it in the application loader's preset listener. The sync and notification
 * services are taken straight from the context, and every public method returns null when no
 * context exists.
 */
package com.seldevia.imaging.processmanager.configuration.preset;

import com.seldevia.fc.client.DfServiceInstantiationException;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.utils.DFCUtil;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;

public final class TaskSpacePresetServiceFactory
{
	/**
	 * Gets the result in two steps, creating the service and then setting its context, and each
	 * step has its own recovery path. Callers must handle a null return as well as
	 * ConfigServiceException.
	 */
	public static PresetService getPresetService(final String appName, final String docBase, final IDfSessionManager sessionMgr)
	throws ConfigServiceException
	{
		PresetService service		=	null;
		PresetContext context		=	null;
		
		try {
			service = (PresetService) DFCUtil.getClientX().getLocalClient().newService(PresetService.class.getName(), sessionMgr);
		}
		catch (DfServiceInstantiationException e) {
			// The localized message and the cause are added so the log entry and the thrown
			// exception both say why instantiation failed.
			final String	errMsg	=	"Unable to create the PresetService. PresetService will not be available. " + e.getLocalizedMessage() + " " + e.getCause();
			DfLogger.error(TaskSpacePresetServiceFactory.class, errMsg, null, e);
			throw new ConfigServiceException(errMsg);
		}
		catch (DfException e) {
			DfLogger.debug(TaskSpacePresetServiceFactory.class, "Unable to create the PresetService. User may have logged out before presets is reloaded. A new session mamanger will be created.", null, e);
			// This failure is logged only at debug level and treated as a lost session, so the
			// method continues with a service on a new session manager instead of failing.
			service = getNewPresetService(appName, docBase);
		}
			
		// The context is looked up with the caller's session manager even when the service came
		// from the fallback path above.
		context =	TaskSpacePresetContext.getInstance(appName, docBase, sessionMgr);
		if (context == null)			return null;
		try {
			service.setContext(context);
		}
		catch (PresetServiceException e) {
			DfLogger.warn(TaskSpacePresetServiceFactory.class, "Unable to Set the PresetContext for PresetService. User may have logged out before presets is reloaded. A new session mamanger will be created.", null, e);
			// Retries once, with a service on a new session manager. A second
			// PresetServiceException ends in ConfigServiceException.
			service = getNewPresetService(appName, docBase);
			try {
				service.setContext(context);
			}
			catch (PresetServiceException e1) {
				DfLogger.error(TaskSpacePresetServiceFactory.class, "Unable to Set the PresetContext for PresetService. PresetService will not be available.", null, e);
				throw new ConfigServiceException("Unable to Set the PresetContext for PresetService. PresetService will not be available.");
			}
		}
		return service;
	}
	
	/**
	 * Builds a fresh session manager first. Any DfException from creating the service becomes a
	 * ConfigServiceException, and the original exception is not attached.
	 */
	private static PresetService getNewPresetService(final String appName, final String docBase)
	throws ConfigServiceException
	{
		PresetService	service	=	null;
		
		IDfSessionManager newSessionMgr	=	getNewSessionManager(appName, docBase);
		try {
			service = (PresetService) DFCUtil.getClientX().getLocalClient().newService(PresetService.class.getName(), newSessionMgr);
		}
		catch (DfException e) {
			throw new ConfigServiceException("Unable to create the PresetService. PresetService will not be available.");
		}
		return service;
	}
	
	private static IDfSessionManager getNewSessionManager(final String appName, final String docBase)
	throws ConfigServiceException
	{
		IDfSessionManager newSessionMgr	=	null;
		// The session manager passed here is null. Only the preset repository user name, password
		// and domain are read from this context.
		PresetContext context			=	TaskSpacePresetContext.getInstance(appName, docBase, null);
		newSessionMgr = DFCUtil.newDfSessionManager(context.getPresetRepositoryUserName(),
													context.getPresetRepositoryUserPassword(),
													docBase,
													context.getPresetRepositoryUserDomain());
		// On success, the app name, docbase and new session manager are written into the session
		// info of the loader's preset listener, so code that uses that listener gets the
		// replacement. A null manager throws instead.
		if (newSessionMgr != null) {
			TaskSpacePresetListener listener = TaskSpaceApplicationLoader.getInstance().getPresetListener();
			PresetSessionInfo session	=	listener.getSessionInfo();
			
			session.setAppName(appName);
			session.setDocBase(docBase);
			session.setSessionMgr(newSessionMgr);
			listener.setSessionInfo(session);
		}
		else {
			throw new ConfigServiceException("Failed to create a new DfSessionMamanger.");
		}
		
		return newSessionMgr;
	}
	
	/**
	 * Only delegates to the context. It returns null when TaskSpacePresetContext has no context
	 * for these arguments.
	 */
	public static PresetSyncService getPresetSyncService(final String appName, final String docBase, final IDfSessionManager sessionMgr)
	throws ConfigServiceException
	{
		PresetContext context		= TaskSpacePresetContext.getInstance(appName, docBase, sessionMgr);
		if (context == null)	return null;
		
		PresetSyncService service	= context.getSyncService();
		return service;
	}

	/**
	 * Same lookup as getPresetSyncService, but returns the context's notification service.
	 */
	public static PresetEventNotificationService getPresetEventNotificationService(final String appName, final String docBase, final IDfSessionManager sessionMgr)
	throws ConfigServiceException
	{
		PresetContext context				= TaskSpacePresetContext.getInstance(appName, docBase, sessionMgr);
		if (context == null)	return null;
		
		PresetEventNotificationService service	= context.getNotificationService();
		return service;
	}
}
