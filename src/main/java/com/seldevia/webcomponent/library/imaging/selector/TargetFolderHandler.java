/*
 * Component that only defers to the base class; SelectionImportedObjectContainer switches to it
 * when the target folder cannot be resolved.
 */
package com.seldevia.webcomponent.library.imaging.selector;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class TargetFolderHandler
    extends Component
{

    public TargetFolderHandler()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }
}
