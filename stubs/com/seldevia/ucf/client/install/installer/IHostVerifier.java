// Stand-in for the content-transfer client installer: asks whether a host that is not known to be trusted may be
// installed from and connected to.
package com.seldevia.ucf.client.install.installer;

public interface IHostVerifier
{
    boolean verify(String hostName);
}
