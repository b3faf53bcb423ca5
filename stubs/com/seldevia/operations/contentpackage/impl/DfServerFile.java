// Stand-in for the repository client library (content packages): a file on the application server.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfServerFile;

public class DfServerFile extends DfFile implements IDfServerFile
{
    public DfServerFile(String path)
    {
        super(path);
    }
}
