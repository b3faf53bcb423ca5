package com.seldevia.webtop.control;

import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetService;

/**
 * Handler of the browser tree's "My Home Cabinet" node: it expands to the folders of the user's
 * home cabinet.
 */
public class HomeCabinetNavigationNode extends FolderNavigationNode
{
    public HomeCabinetNavigationNode(BrowserTree tree, String strId, String strIcon, String strLabel, String strDocbase,
        TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, strDocbase, parent);
    }

    /**
     * The path comes from HomeCabinetService. A null or empty path leaves the node without
     * children, since getData returns first.
     */
    protected String getFolderPath()
    {
        return HomeCabinetService.getHomeCabinetPath();
    }
}
