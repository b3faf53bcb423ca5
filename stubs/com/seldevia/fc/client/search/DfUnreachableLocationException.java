// Stand-in for the repository client library (search): the folder of a location scope cannot be reached.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public class DfUnreachableLocationException extends DfException
{
    public DfUnreachableLocationException(String message)
    {
        super(message);
    }
}
