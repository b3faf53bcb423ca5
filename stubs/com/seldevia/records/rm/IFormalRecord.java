// Stand-in for the records-management library: a formal record (dmc_rm_formal_record, a sysobject).
package com.seldevia.records.rm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IFormalRecord extends IDfSysObject
{
    /** Fills a new record from the bean: name, form template, file plan folder and its source documents. */
    void initialize(FormalRecordBean bean) throws DfException;
}
