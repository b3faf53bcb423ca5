// Stand-in for the repository client library (search): the types and sources a query can use.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IDfSearchMetadataManager
{
    /** The repository whose types are used. */
    public String getMetadataDocbase() throws DfException;

    public IDfSearchTypeAssistant getTypeAssistant(String typeName) throws DfException;

    /** The type assistants (IDfSearchTypeAssistant) of all types. */
    public IDfEnumeration getAvailableTypes() throws DfException;

    /** The type assistants (IDfSearchTypeAssistant) of the type and its sub-types. */
    public IDfEnumeration getAvailableTypes(String typeName) throws DfException;

    public IDfSearchSourceMap getSourceMap() throws DfException;

    public void addSelectedSource(String sourceName) throws DfException;

    public void removeSelectedSource(String sourceName) throws DfException;

    /** The selected sources (IDfSearchSource). */
    public IDfEnumeration getSelectedSources();

    public int getSelectedSourceCount() throws DfException;

    /** The MIME type of a repository format. */
    public String convertDocbaseToMimeFormat(String format) throws DfException;
}
