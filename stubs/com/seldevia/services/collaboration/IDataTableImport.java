// Stand-in for the collaboration service library: reads rows to import into a data table (the csv module).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

import java.io.InputStream;

public interface IDataTableImport extends IDfService
{
    void open(InputStream in) throws DfException;
}
