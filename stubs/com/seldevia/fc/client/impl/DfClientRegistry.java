// Stand-in for the repository client library: the client's local folders, below the client data folder.
package com.seldevia.fc.client.impl;

import java.io.File;

import com.seldevia.fc.client.IDfClientRegistry;
import com.seldevia.fc.common.DfPreferences;

public class DfClientRegistry implements IDfClientRegistry
{
    private static String dir(String name)
    {
        File f = new File(DfPreferences.getInstance().getDataDirectory(), name);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    public String getExportDirectory()
    {
        return dir("export");
    }

    public String getCheckoutDirectory()
    {
        return dir("checkout");
    }

    public String getViewDirectory()
    {
        return dir("viewed");
    }
}
