// Stand-in for the repository client library (search): makes query definitions and reads/writes smart list definitions.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

import java.io.InputStream;
import java.io.OutputStream;

public interface IDfQueryManager
{
    /** A query builder on dm_sysobject. */
    public IDfQueryBuilder newQueryBuilder() throws DfException;

    public IDfQueryBuilder newQueryBuilder(String objectType) throws DfException;

    public IDfPassThroughQuery newPassThroughQuery(String query) throws DfException;

    public IDfSmartListDefinition newSmartListDefinition() throws DfException;

    /** Writes the definition as XML. */
    public void saveSmartListDefinition(IDfSmartListDefinition definition, OutputStream out) throws DfException;

    public IDfSmartListDefinition loadSmartListDefinition(InputStream in) throws DfException;
}
