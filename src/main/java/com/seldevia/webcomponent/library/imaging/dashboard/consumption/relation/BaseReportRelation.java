/*
 * Process-wide ReportRelation kept in a static field and created lazily by instance().
 * Construction calls init, which borrows a session for the docbase just long enough to get the
 * archive manager and then returns it. The update, recovery and commit operations do nothing here.
 * release clears the fields and the static instance, so the next instance() call builds and
 * initializes a new object.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;

import java.util.Map;

public class BaseReportRelation extends ReportRelation {
    /**
     * Shared by every caller of instance() until release resets it.
     */
    protected static ReportRelation _instance = null;

    protected Map<String, ReportRelationData> _dataCache = null;
    protected IDocAppManager _archiveManager = null;

    public static ReportRelation instance() throws ConfigServiceException, DfServiceException {
        if(_instance == null){
            _instance = new BaseReportRelation(Util.getApplicationManager());
        }
        return _instance;
    }

    /**
     * init runs straight away, so a session or configuration failure is thrown out of the
     * constructor and out of instance().
     */
    public BaseReportRelation(TaskSpaceApplicationManager mgr) throws ConfigServiceException, DfServiceException {
        init();
    }


    public void init() throws ConfigServiceException, DfServiceException {
        // cache configuration object
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        // With no bound session manager, or no session from it, _archiveManager stays null.
        if (manager != null) {
            IDfSession session = null;
            try {
                session = manager.getSession(Util.getDocBase());
                if (session != null) {
                    _archiveManager = ArchiveFactory.getArchiveMechanism(session);
                }
            }
            finally {
                // Releasing in finally returns the session even when getting the archive mechanism
                // throws.
                if (session != null) {
                    manager.release(session);
                }
            }
        }
    }

    @Override
    public void updateReportsIds(String globalInfo){
    	return;
    }

    @Override
    public void reportsDataRecovery() throws ConfigServiceException{
    }

    @Override
    public void commitDataChanges() throws ConfigServiceException{
    	return;
    }
    @Override
    public void release() {
        _archiveManager = null;
        _dataCache = null;
        // Clearing the static field makes the next instance() call create a fresh, newly
        // initialized object.
        _instance = null;
    }
}
