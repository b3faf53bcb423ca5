// Stand-in for the content-transfer client launcher: makes installer and launcher objects. The client runtime (a
// native program installed on the user's machine through the browser) is not part of this build: install() and
// launchRuntime() fail with InstallException, which the applet reports.
package com.seldevia.ucf.client.install;

import com.seldevia.ucf.client.install.installer.IHostVerifier;
import com.seldevia.ucf.client.install.installer.IInstallerContext;
import com.seldevia.ucf.client.install.installer.IInstallerService;
import com.seldevia.ucf.client.install.launcher.ILauncherContext;
import com.seldevia.ucf.client.install.launcher.ILauncherService;
import com.seldevia.ucf.client.install.launcher.IUCFRuntime;
import com.seldevia.ucf.common.install.InstallException;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class LauncherFactory
{
    static final String NOT_AVAILABLE = "ucf.runtime.not.available";

    public static IInstallerContext newInstallerContext()
    {
        return new IInstallerContext()
        {
            private URL m_codebase;
            private URL m_config;
            private IHostVerifier m_verifier;

            public void setInstallCodebase(URL codebase)
            {
                m_codebase = codebase;
            }

            public URL getInstallCodebase()
            {
                return m_codebase;
            }

            public void setInstallerConfigURL(URL configUrl)
            {
                m_config = configUrl;
            }

            public URL getInstallerConfigURL()
            {
                return m_config;
            }

            public void setHostVerifier(IHostVerifier verifier)
            {
                m_verifier = verifier;
            }
        };
    }

    public static IInstallerService newInstallerService(final IInstallerContext context)
    {
        return new IInstallerService()
        {
            public void install() throws InstallException
            {
                throw new InstallException(NOT_AVAILABLE, "The content-transfer client runtime cannot be installed from "
                    + context.getInstallCodebase() + ": it is not part of this application");
            }
        };
    }

    /** Process mode 1: a runtime per page; 2: one runtime shared by the pages. */
    public static ILauncherContext newLauncherContext(final int processMode)
    {
        return new ILauncherContext()
        {
            private final Map<String, String> m_headers = new LinkedHashMap<String, String>();
            private String m_fileName;
            private String m_serverPath;
            private String m_connectionType;
            private boolean m_suspend;
            private String m_cookie;
            private String m_uid = "-1";

            public int getProcessMode()
            {
                return processMode;
            }

            public void setFileName(String fileName)
            {
                m_fileName = fileName;
            }

            public void setServerHostAppPath(String path)
            {
                m_serverPath = path;
            }

            public void setConnectionType(String type)
            {
                m_connectionType = type;
            }

            public void setIsSuspend(boolean suspend)
            {
                m_suspend = suspend;
            }

            public void setHttpHeader(String name, String value)
            {
                m_headers.put(name, value);
            }

            public void setCookie(String cookie)
            {
                m_cookie = cookie;
            }

            public String getUID()
            {
                return m_uid;
            }

            public void setUID(String uid)
            {
                m_uid = uid;
            }
        };
    }

    public static ILauncherService newLauncherService(IInstallerService installer, final ILauncherContext context)
    {
        return new ILauncherService()
        {
            public IUCFRuntime launchRuntime() throws InstallException
            {
                throw new InstallException(NOT_AVAILABLE, "The content-transfer client runtime is not installed");
            }
        };
    }
}
