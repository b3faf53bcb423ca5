package com.seldevia.webtop.webcomponent.browsertree;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;
import com.seldevia.webtop.control.WebTopBrowserTree;

/**
 * The webtop browser tree component: the browser tree component, which asks for docbase
 * authentication and reads the docbase level node configuration.
 */
public class BrowserTree extends BrowserTreeComponent
{
    public void onInit(ArgumentList args)
    {
        // the page's tree tag (webtopbrowsertree) draws the webtop tree control
        getControl(TREE_CONTROL, WebTopBrowserTree.class);
        super.onInit(args);
    }
}
