/*
 * Creates the preset services used by the web layer, tied to the shared WDKPresetContext.
 * getPresetService returns null when presets are turned off, when the service cannot be created,
 * when WDKPresetContext.getInstance returns null, or when setting the context fails, logging
 * creation errors through Trace.error. The sync and notification getters delegate to that context,
 * which creates and caches those services on first use.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

/**
 * Provides the WDK preset services, set up with the WDK preset context.
 */

public final class WDKPresetServiceFactory
{

	/**
	 * Returns the preset service.
	 */
	public static PresetService getPresetService()
	{
		// Checked first, so nothing is created while presets are off.
		if (!PresetUtils.isPresetsTurnedOn())
		{
			return null;
		}

		PresetService presetService = null;
		try
		{
			presetService = (PresetService) DfcUtils.getClientX().getLocalClient().newService(
					PresetService.class.getName(), SessionManagerHttpBinding.getSessionManager());
		}
		catch (DfException dfe)
		{
			Trace.error("Unable to create the PresetService. Presets will not be available.", dfe);
			return null;
		}

		// The context is loaded from configuration on its first access only; if that load failed,
		// this stays null for every later call.
		PresetContext wdkContext = WDKPresetContext.getInstance();
		if (wdkContext == null)
		{
			return null;
		}
		try
		{
			// A new service object is made on each call; only the context is shared between them.
			presetService.setContext(wdkContext);
		}
		catch (PresetServiceException pse)
		{
			Trace.error("Unable to create the PresetService. Presets will not be available.", pse);
			return null;
		}
		return presetService;
	}

	/**
	 * Returns the preset synchronization service.
	 */
	static PresetSyncService getPresetSyncService()
	{
		PresetContext wdkContext = WDKPresetContext.getInstance();
		if (wdkContext == null)
		{
			return null;
		}
		// Null when the context could not create or set up its sync service.
		return wdkContext.getSyncService();
	}

	/**
	 * Returns the preset notification service.
	 */
	static PresetEventNotificationService getPresetEventNotificationService()
	{
		PresetContext wdkContext = WDKPresetContext.getInstance();
		if (wdkContext == null)
		{
			return null;
		}
		return wdkContext.getNotificationService();
	}
}
