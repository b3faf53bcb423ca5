package com.seldevia.webtop.control;

import com.seldevia.imaging.processmanager.control.BrowserTree;

/**
 * The docbase navigation tree control of webtop: the browser tree with its registered top level
 * and docbase level nodes (see BrowserTree, whose NodeWrapper this class shares).
 */
public class WebTopBrowserTree extends BrowserTree
{
}
