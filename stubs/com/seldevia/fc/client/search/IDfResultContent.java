// Stand-in for the repository client library (search): the content of a result.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

import java.io.InputStream;

public interface IDfResultContent
{
    public InputStream getInputStream() throws DfException;

    /** The repository format of the content. */
    public String getType() throws DfException;
}
