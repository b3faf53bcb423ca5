// Stand-in for the repository client library (search): something that happened while a source was searched.
package com.seldevia.fc.client.search;

import java.util.Date;

public interface IDfQueryEvent
{
    /** 7 source status, 9 filtered result count, 10 native query. */
    public int getId();

    /** 101 for the native query of a source. */
    public int getSubid();

    public String getSource();

    public String getMessage();

    public Date getTime();

    public Throwable getException();
}
