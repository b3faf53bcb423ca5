package com.seldevia.webtop.webcomponent.browsertree;

import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;

/**
 * The webtop browser tree component: the browser tree component, which asks for docbase
 * authentication and reads the docbase level node configuration.
 */
public class BrowserTree extends BrowserTreeComponent
{
}
