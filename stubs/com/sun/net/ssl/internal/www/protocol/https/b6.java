// Stand-in for the exception the old SSL extension's pattern pool throws (under this short name) when a
// pattern is added twice.
package com.sun.net.ssl.internal.www.protocol.https;

public class b6 extends Exception
{
    public b6(String message)
    {
        super(message);
    }
}
