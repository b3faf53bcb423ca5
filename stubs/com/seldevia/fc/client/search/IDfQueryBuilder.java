// Stand-in for the repository client library (search): a query built from an object type, expressions and scopes.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public interface IDfQueryBuilder extends IDfQueryDefinition
{
    public String getObjectType();

    public IDfExpressionSet getRootExpressionSet();

    /** Restricts a source (a repository) to a folder, with or without its sub-folders. */
    public void addLocationScope(String sourceName, String folderPath, boolean descend) throws DfException;

    /** The scopes (IDfQueryScope). */
    public IDfEnumeration getScopes();

    public void clearSelectedSources();

    public boolean isIncludeAllVersions();

    public void setIncludeAllVersions(boolean include);

    public boolean isIncludeHiddenObjects();

    public void setIncludeHiddenObjects(boolean include);

    public boolean isDatabaseSearchRequested();

    public void setDatabaseSearchRequested(boolean requested);

    public void addResultAttribute(String attrName);

    /** The attributes (String) the results carry besides the default ones. */
    public IDfEnumeration getResultAttributes();
}
