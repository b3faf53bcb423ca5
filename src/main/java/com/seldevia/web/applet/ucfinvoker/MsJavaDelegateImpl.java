package com.seldevia.web.applet.ucfinvoker;

import com.seldevia.ucf.client.install.installer.IInstallerContext;
import com.seldevia.ucf.common.install.InstallException;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.ms.wfc.app.SystemInformation;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Implementation for microsoft jvm.
 */
class MsJavaDelegateImpl extends LaunchRuntimeDelegate
{

    /**
     * Guards counter across all instances.
     */
    private static final Object tmpFileLock = new Object();

    /**
     * -1 means not seeded yet; the first use starts from a random value in 0..65535.
     */
    private static int counter = -1;

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#invokeUcfRuntime()
     */
    void invokeUcfRuntime() throws MalformedURLException, InstallException
    {
        // Raises the MS JVM privilege before the file and process work in the base class.
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.invokeUcfRuntime();
    }

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#installUcfRuntime()
     */
    void installUcfRuntime() throws MalformedURLException, InstallException
    {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.installUcfRuntime();
    }

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#connectRuntime()
     */
    void connectRuntime() throws MalformedURLException, InstallException
    {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.connectRuntime();
    }

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#setHostVerifier(com.seldevia.ucf.client.install.installer.IInstallerContext)
     */
    void setHostVerifier(IInstallerContext installerContext)
    {
        installerContext.setHostVerifier(new MsJavaHostVerifierImpl(m_parent));
    }

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#createTempFile()
     */
    File createTempFile() throws IOException
    {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        return createTempFile("ucf", ".tmp", null);
    }

    /**
     * @see com.seldevia.web.applet.ucfinvoker.LaunchRuntimeDelegate#fileToUrl(java.io.File)
     */
    URL fileToUrl(File file) throws IOException
    {
        // Example: C:\tmp\a gives file:/C:/tmp/a, with a trailing '/' added only for directories.
        return new URL("file", "", slashify(file.getAbsolutePath(), file
                .isDirectory()));
    }

    private static String slashify(String path, boolean isDirectory)
    {
        String p = path;
        if (File.separatorChar != '/')
            p = p.replace(File.separatorChar, '/');
        if (!p.startsWith("/"))
            p = "/" + p;
        if (!p.endsWith("/") && isDirectory)
            p = p + "/";
        return p;
    }

    /**
     * Prefix must be non-null and at least 3 characters; a null suffix defaults to ".tmp".
     */
    private static File createTempFile(String prefix, String suffix,
            File directory) throws IOException
    {

        if (prefix == null)
            throw new NullPointerException();

        if (prefix.length() < 3)
            throw new IllegalArgumentException("Prefix string too short");

        String suf = suffix;
        if (suf == null)
            suf = ".tmp";

        // Allow only one thread at a time to 
        // generate a temporary file
        // This should prevent problems with the "counter" used to generate
        // a unique name for the temporary file. 
        synchronized (tmpFileLock)
        {

            // Generate this default by grabbing a special
            // folder path
            File theDir = directory;
            if (theDir == null)
            {
                String basePath = SystemInformation
                        .getSpecialFolderPath(7);
                theDir = new File(basePath);
            }

            // keep trying until an unused file name is found
            while (true)
            {
                // for the first time around use a random
                // starting point
                if (counter == -1)
                {
                    Random rnd = new Random();
                    counter = rnd.nextInt() & 0xffff;
                }
                // Names look like ucf12346.tmp. The counter never wraps back to -1 during normal
                // use.
                ++counter;

                File result = new File(theDir, prefix + Integer.toString(counter) + suf);
                // Check to see it has not already been
                // taken up
                if (checkAndCreate(result.getPath()))
                    return result;
            }
        }

    }

    /**
     * Deletes the temporary file we create to capture UCF config params.
     */
    void removeTempFile()
    {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        super.removeTempFile();
    }

    /**
     * Only checks that no file exists; nothing is created here, so the file is first created when
     * the config is written.
     */
    private static boolean checkAndCreate(String filename)
    {
        File file = new File(filename);
        if (!file.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
