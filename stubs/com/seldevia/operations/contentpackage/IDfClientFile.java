// Stand-in for the repository client library (content packages): a file on the client machine.
package com.seldevia.operations.contentpackage;

import com.seldevia.operations.IDfFile;

public interface IDfClientFile extends IDfFile
{
}
