// Stand-in for the records-management library: declaring formal records in file plans.
package com.seldevia.records.rm;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IFormalRecordService
{
    /** Creates and saves an (empty) formal record from the bean; returns its id. */
    IDfId createFormalRecordShell(FormalRecordBean bean) throws DfException;

    boolean canDeclareFormalRecordInFolder(IDfFolder folder) throws DfException;

    List<String> getValidFormalRecordTypesInFolder(IDfFolder folder) throws DfException;
}
