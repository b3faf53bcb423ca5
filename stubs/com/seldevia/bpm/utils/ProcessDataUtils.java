// Stand-in for the process-engine library: helpers on workflow packages (dmi_package objects).
package com.seldevia.bpm.utils;

import com.seldevia.fc.client.IDfPackage;
import com.seldevia.fc.common.DfException;

public class ProcessDataUtils
{
    /** The id of the (first) document in a package, or null for an empty package. */
    public static String getDocumentId(IDfPackage pkg) throws DfException
    {
        if (pkg.getValueCount("r_component_id") == 0)
            return null;
        return pkg.getRepeatingString("r_component_id", 0);
    }
}
