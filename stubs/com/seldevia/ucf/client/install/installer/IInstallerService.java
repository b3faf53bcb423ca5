// Stand-in for the content-transfer client installer: installs the client runtime on the user's machine.
package com.seldevia.ucf.client.install.installer;

import com.seldevia.ucf.common.install.InstallException;

public interface IInstallerService
{
    void install() throws InstallException;
}
