/*
 * Runs the runtime invoke, install and connect steps of LaunchRuntimeDelegate inside
 * AccessController.doPrivileged, so they run with this code's own permissions whatever code is on
 * the call stack. Checked exceptions cannot leave PrivilegedAction.run, so each one is passed to
 * reportInvocationError instead of being thrown. Callers therefore never receive the declared
 * MalformedURLException or InstallException from these three methods. Temp-file creation and
 * file-to-URL conversion use the standard Java 2 APIs.
 */
package com.seldevia.web.applet.ucfinvoker;

import com.seldevia.ucf.client.install.installer.IInstallerContext;
import com.seldevia.ucf.common.install.InstallException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

class Java2DelegateImpl extends LaunchRuntimeDelegate
{

    Java2DelegateImpl()
    {
    }

    void invokeUcfRuntime() throws MalformedURLException, InstallException
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                try
                {
                    // The qualified super call runs the base class version, not this override,
                    // which would otherwise recurse.
                    Java2DelegateImpl.super.invokeUcfRuntime();
                }
                catch(MalformedURLException e)
                {
                    // Errors are recorded rather than rethrown; callers check the outcome through
                    // the delegate's error state.
                    reportInvocationError(e);
                }
                catch(InstallException e)
                {
                    reportInvocationError(e);
                }
                // doPrivileged's return value is not used by any of the three wrappers.
                return null;
            }

        });
    }

    void installUcfRuntime()
        throws MalformedURLException, InstallException
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                try
                {
                    Java2DelegateImpl.super.installUcfRuntime();
                }
                catch(MalformedURLException e)
                {
                    reportInvocationError(e);
                }
                catch(InstallException e)
                {
                    reportInvocationError(e);
                }
                return null;
            }

        });
    }

    void connectRuntime()
        throws MalformedURLException, InstallException
    {
        AccessController.doPrivileged(new PrivilegedAction() {

            public Object run()
            {
                try
                {
                    Java2DelegateImpl.super.connectRuntime();
                }
                catch(MalformedURLException e)
                {
                    reportInvocationError(e);
                }
                catch(InstallException e)
                {
                    reportInvocationError(e);
                }
                return null;
            }

        });
    }

    /**
     * Java 2 VMs keep the installer's own host verifier.
     */
    void setHostVerifier(IInstallerContext installerContext)
    {
    }

    File createTempFile() throws IOException
    {
        // Creates an empty file in the default temp directory with a name such as ucf123.tmp; it
        // is not deleted automatically.
        return File.createTempFile("ucf", ".tmp");
    }

    URL fileToUrl(File file) throws IOException
    {
        // Going through toURI escapes characters such as spaces in the path, which File.toURL does
        // not do.
        return file.toURI().toURL();
    }
}
