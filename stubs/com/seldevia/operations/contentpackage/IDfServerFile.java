// Stand-in for the repository client library (content packages): a file on the application server.
package com.seldevia.operations.contentpackage;

import com.seldevia.operations.IDfFile;

public interface IDfServerFile extends IDfFile
{
}
