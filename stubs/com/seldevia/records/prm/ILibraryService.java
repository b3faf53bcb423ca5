// Stand-in for the physical-records library: the library module (creates library requests).
package com.seldevia.records.prm;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface ILibraryService
{
    IDfId createLibraryRequest(LibraryRequestBean bean) throws DfException;
}
