/*
 * Builds a MyObjectsQuery with a days filter and the private-cabinet flag. The filter is 7 days by
 * default and can be replaced by the modifiedwithindays config value. This locator also keeps the
 * all-versions view off and clears the previously navigated container before standard control
 * setup.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.myobjects.MyObjectsQuery;

public class MyObjectLocator extends SysObjectLocator
{
    protected int m_nDaysFilter = 7;

    public MyObjectLocator()
    {
        super();
    }

    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
    }
    protected void initControls()
    {
        // Cleared before the superclass sets up its controls, so that setup does not start from an
        // earlier container.
        setPreviousContainerNavigated(null);
        super.initControls();
    }
    protected LocatorQuery createQuery()
    {
        MyObjectsQuery queryTmp = new MyObjectsQuery(m_nDaysFilter);
        queryTmp.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        return queryTmp;
    }

    protected void setAllVersionsVisible(boolean fVisible)
    {
        // The argument is ignored, so all-versions viewing is always switched off.
        super.setAllVersionsVisible(false);
    }

    protected String updateControlsFromPath(String strPath, String strObjectId)
    {
        return super.updateControlsFromPath(strPath, strObjectId);
    }

    protected void processConfig()
    {
        super.processConfig();
        Integer nDaysFilter = lookupInteger("modifiedwithindays");
        // A missing config value keeps the current filter, 7 unless it was changed before.
        if (nDaysFilter != null)
            m_nDaysFilter = nDaysFilter.intValue();
    }
}
