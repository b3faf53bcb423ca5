package com.seldevia.web.test.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class ShowTestResult extends Component
{
    private boolean m_showVerboseResult = false;

    private static final String VERBOSE = "verbose";
    
    /** Implements onInit.
     *  Certain optional attributes may be specified for this component:
     * verbose boolean - If set to true then verbose testcase results will be shown.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // lookupBoolean returns null when the argument is absent; in that case verbose output
        // stays off.
        Boolean verboseParmVal = lookupBoolean(VERBOSE);
        if (verboseParmVal != null)
            m_showVerboseResult = verboseParmVal.booleanValue();
        
    }
    public boolean isVerbose()
    {
        return m_showVerboseResult;
    }
}
