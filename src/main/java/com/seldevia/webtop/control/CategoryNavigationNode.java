package com.seldevia.webtop.control;

import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.webcomponent.navigation.category.CategoryService;

/**
 * Handler of the browser tree's "Categories" node: it expands to the taxonomies of the
 * repository's root category folder (none where categories are not enabled).
 */
public class CategoryNavigationNode extends FolderNavigationNode
{
    public CategoryNavigationNode(BrowserTree tree, String strId, String strIcon, String strLabel, String strDocbase,
        TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, strDocbase, parent);
    }

    /**
     * Null when categories are not enabled for the repository. getData then returns before taking
     * a session, so the node has no children.
     */
    protected String getFolderPath()
    {
        String strDocbase = getDocbaseName();
        return CategoryService.isCategoryEnabled(strDocbase) ? CategoryService.getRootCategoryFolder(strDocbase) : null;
    }
}
