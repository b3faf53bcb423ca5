// Stand-in for the administration library: a session of the administration screens on top of a repository
// session; types come back as editable type objects (IDfTypeEx), jobs as IDfJob.
package com.seldevia.admin;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDaSession
{
    IDfSession getDfSession();

    Object getObject(IDfId id) throws DfException;

    Object newObject(String typeName) throws DfException;
}
