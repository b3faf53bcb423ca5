/*
 * Abstract lifecycle of a report relation: init prepares its state, release discards it, and
 * updateReportsIds, reportsDataRecovery and commitDataChanges act on report data in between.
 * Subclasses supply all five bodies.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

import java.io.Serializable;

/**
 * Report-related information of Goto-Report.
 * 
 */
public abstract class ReportRelation implements Serializable
{
	public abstract void init() throws ConfigServiceException, DfServiceException;
    public abstract void release();
    public abstract void updateReportsIds(String globalInfo);
    public abstract void reportsDataRecovery() throws ConfigServiceException;
    public abstract void commitDataChanges() throws ConfigServiceException;
}
