package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.SessionState;

/**
 * Chooses the archive used to interact with the application metadata.
 * When the current application is a Composer application the Composer
 * archive is used, otherwise the DocApp archive.
 */
public class ArchiveFactory 
{ 

	/**
	 * Returns the archive mechanism to deal with, DocApp or Composer
	 * @return the archive mechanism, or null if the type lookup fails
	 */
	public static IDocAppManager getArchiveMechanism(IDfSession session)
	{
		IDocAppManager aArchMech = null;

		try
		{
			// Whether the dmc_taskspace_app type exists decides the path. Without it, Composer
			// applications cannot be looked up, so the DocApp archive is always used.
			IDfType typComposer = session.getType("dmc_taskspace_app");
			if(typComposer==null)
				aArchMech = DocAppManager.getInstance();
			else
			{
				// The application name comes from the session state first, then from the preset
				// listener's session info.
				String currentAppName = (String) SessionState.getAttribute("app");
				if(null == currentAppName)
					currentAppName = TaskSpaceApplicationLoader.getInstance().getPresetListener().getSessionInfo().getAppName();

				if(null == currentAppName)
					DfLogger.error(null, "ArchiveFactory.getArchiveMechanism(): Cannot determine application name.", null, null);
	
				// A name with no Composer archive falls back to the DocApp manager.
				if(null == ArchiveUtil.findFromApplicationName(session, currentAppName)) //is not a Composer app
					aArchMech = DocAppManager.getInstance();
				else
					aArchMech = ComposerManager.getInstance();
			}
		}
		catch(DfException dfe)
		{
			DfLogger.error(null, "Failed to get type.", null, dfe);
		}		
		// This is null only when a DfException was caught above.
		return aArchMech;
	}	
}
