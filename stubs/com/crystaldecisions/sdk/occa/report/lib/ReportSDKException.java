// Stand-in for the report server SDK: the exception of its report document and viewer calls.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception
{
    public ReportSDKException(String message)
    {
        super(message);
    }
}
