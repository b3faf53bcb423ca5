/*
 * The CategoryLocator counterpart of AppIntgSaveAs, using the same AppIntgSaveAsHelper but running
 * the base class first in initControls and updateControlsFromPath, so the helper's enabling or
 * disabling of the name field and OK button is applied last.
 */
package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.CategoryLocator;

public class AppIntgSaveAsCategories extends CategoryLocator
{

    public AppIntgSaveAsCategories()
    {
        m_appIntgSaveAsHelper = null;
    }

    public void onInit(ArgumentList argumentlist)
    {
        m_appIntgSaveAsHelper = new AppIntgSaveAsHelper(this, argumentlist);
        super.onInit(argumentlist);
    }

    public void initControls()
    {
        super.initControls();
        m_appIntgSaveAsHelper.initControls();
    }

    protected String updateControlsFromPath(String path, String objectId)
    {
        path = super.updateControlsFromPath(path, objectId);
        return m_appIntgSaveAsHelper.updateControlsFromPath(path, objectId);
    }

    AppIntgSaveAsHelper m_appIntgSaveAsHelper;
}
