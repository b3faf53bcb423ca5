// Stand-in for the repository client library (content packages): a file known by its path on the client and/or its path on the server.
package com.seldevia.operations.contentpackage;

import com.seldevia.operations.IDfFile;

public interface IDfClientServerFile extends IDfFile
{
    public IDfClientFile getClientFile();

    public void setClientFile(IDfClientFile file);

    public IDfServerFile getServerFile();

    public void setServerFile(IDfServerFile file);

    public boolean isDirectory();

    public void setIsDirectory(boolean directory);
}
