// Stand-in for the repository client library (search): a stored query definition cannot be read.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public class DfQueryFormatException extends DfException
{
    public DfQueryFormatException(String message)
    {
        super(message);
    }
}
