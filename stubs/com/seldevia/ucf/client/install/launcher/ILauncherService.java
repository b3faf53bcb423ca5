// Stand-in for the content-transfer client launcher: starts the installed client runtime.
package com.seldevia.ucf.client.install.launcher;

import com.seldevia.ucf.common.install.InstallException;

public interface ILauncherService
{
    IUCFRuntime launchRuntime() throws InstallException;
}
