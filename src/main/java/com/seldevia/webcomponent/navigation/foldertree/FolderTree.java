/*
 * A folder-tree navigation component that can open with a given folder already selected, and that
 * supplies paste and cut handlers bound to itself for clipboard operations.
 */
package com.seldevia.webcomponent.navigation.foldertree;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTree;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;

public class FolderTree extends Component
{
    protected static final String TREE_CONTROL = "docbrowser";
    protected static final String PARAM_FOLDERPATH = "folderPath";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String strPath = args.get(PARAM_FOLDERPATH);
        // A missing or empty folderPath leaves the tree at its default selection.
        if (strPath != null && strPath.length() != 0)
        {
            DocbaseFolderTree tree = (DocbaseFolderTree) getControl(TREE_CONTROL, DocbaseFolderTree.class);
            // The selection ID joins a slash, the current docbase, a dot, and the folder IDs that
            // FolderUtil derives from the path.
            tree.setSelectedId('/' + getCurrentDocbase() + '.' + FolderUtil.getFolderIdsFromPath(strPath));
        }
    }

    public IClipboardPasteHandler getClipboardPasteHandler(String strOperation)
    {
        return new ClipboardPasteHandler(this, strOperation);
    }
    public IClipboardCutHandler getClipboardCutHandler(String strCutInProgressStyleClass, String strOperation)
    {
        // The style class argument is not passed to the handler, which receives only this
        // component and the operation.
        return new ClipboardCutHandler(this, strOperation);
    }
}
