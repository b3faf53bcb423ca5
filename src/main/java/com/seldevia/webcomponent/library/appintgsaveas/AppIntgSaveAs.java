/*
 * A SysObjectLocator for the save-as dialog whose initControls and updateControlsFromPath run the
 * shared AppIntgSaveAsHelper before the base class.
 */
package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

public class AppIntgSaveAs extends SysObjectLocator
{

    public AppIntgSaveAs()
    {
        m_appIntgSaveAsHelper = null;
    }

    public void onInit(ArgumentList argumentlist)
    {
        // Created before super.onInit so the overridden methods find it set if base initialisation
        // calls them.
        m_appIntgSaveAsHelper = new AppIntgSaveAsHelper(this, argumentlist);
        super.onInit(argumentlist);
    }

    public void initControls()
    {
        m_appIntgSaveAsHelper.initControls();
        super.initControls();
    }

    protected String updateControlsFromPath(String path, String objectId)
    {
        path = m_appIntgSaveAsHelper.updateControlsFromPath(path, objectId);
        return super.updateControlsFromPath(path, objectId);
    }

    AppIntgSaveAsHelper m_appIntgSaveAsHelper;
}
