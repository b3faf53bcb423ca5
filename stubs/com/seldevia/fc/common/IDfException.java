// Stand-in for the repository client library: the common view of its checked exceptions.
package com.seldevia.fc.common;

public interface IDfException
{
    public String getMessage();

    public String getMessageId();

    public int getErrorCode();

    public IDfException getNextException();

    public String getStackTraceAsString();
}
