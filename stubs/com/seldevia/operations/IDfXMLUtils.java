// Stand-in for the repository client library (operations): XML helpers (XML formats, XML applications kept in the repository).
package com.seldevia.operations;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfXMLUtils
{
    public void setSession(IDfSession session) throws DfException;

    /** Whether the named repository format holds XML. */
    public boolean isXML(String format) throws DfException;

    public boolean isXML(IDfFormat format) throws DfException;

    /**
     * The ids (comma separated) of the XML applications with the given name, or of all of them when
     * the name is null; only the first one when single is set.
     */
    public String getApplication(String name, boolean single) throws DfException;

    /** The XML applications matching the document type, as strings "id,name". */
    public IDfList getApplicationList(IDfXMLDocType docType) throws DfException;
}
