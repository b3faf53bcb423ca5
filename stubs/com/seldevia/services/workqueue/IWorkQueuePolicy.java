// Stand-in for the work queue service library: a work queue policy (thresholds and priorities).
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueuePolicy extends IDfSysObject
{
    String getPolicyName() throws DfException;

    void setPolicyName(String name) throws DfException;

    int getMaxThreshold() throws DfException;

    void setMaxThreshold(int threshold) throws DfException;

    int getMaxPriority() throws DfException;

    void setMaxPriority(int priority) throws DfException;

    int getInitialPriority() throws DfException;

    void setInitialPriority(int priority) throws DfException;

    int getIncrementPriority() throws DfException;

    void setIncrementPriority(int priority) throws DfException;

    int getPercentQualityCheck() throws DfException;

    void setPercentQualityCheck(int percent) throws DfException;

    String getPriorityModule() throws DfException;

    void setPriorityModule(String moduleName) throws DfException;

    IDfList canDestroy() throws DfException;
}
