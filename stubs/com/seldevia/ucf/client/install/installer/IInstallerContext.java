// Stand-in for the content-transfer client installer: where the client runtime is installed from.
package com.seldevia.ucf.client.install.installer;

import java.net.URL;

public interface IInstallerContext
{
    void setInstallCodebase(URL codebase);

    URL getInstallCodebase();

    void setInstallerConfigURL(URL configUrl);

    URL getInstallerConfigURL();

    /** The verifier asked about hosts that are not known to be trusted (null: the installer's own). */
    void setHostVerifier(IHostVerifier verifier);
}
