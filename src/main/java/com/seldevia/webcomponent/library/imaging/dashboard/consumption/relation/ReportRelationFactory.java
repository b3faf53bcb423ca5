package com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.SessionState;

/**
 * The factory class of getting a report relation object.
 */
public final class ReportRelationFactory {
	
	/**
	 * Get a report relation object.
	 * @param session dfc session
	 * @return ReportRelation
	 */
    public static ReportRelation getReportRelation(IDfSession session) {
    	// Uses the base relation when the dmc_taskspace_app type is missing, or when no archive
    	// matches the "app" session attribute; otherwise it uses ReportRelationImpl.
    	try {
    		if (session.getType("dmc_taskspace_app") == null)
    			return BaseReportRelation.instance();
    		else if (session.getType("dmc_taskspace_app") != null && 
    				 ArchiveUtil.findFromApplicationName(session,(String)SessionState.getAttribute("app")) == null)
    				return BaseReportRelation.instance();
    			else
    		return ReportRelationImpl.instance();
    	}catch (Exception e) {
			// Any failure is logged and null is returned, so callers must handle a null relation.
			DfLogger.error(null, "Dashboard report relation faild to instantiate. " + e.getMessage(), null, e);
		}
		return null;
	}
}
