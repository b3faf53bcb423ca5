// Stand-in for the old SSL extension's host name verifier (the JDK's javax.net.ssl one takes a session,
// not the certificate's host name): decides whether a host name that differs from the certificate's is
// accepted.
package com.sun.net.ssl;

public interface HostnameVerifier
{
    boolean verify(String urlHostname, String certHostname);
}
