package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.form.control.sortablelistbox.SortableListBoxTag;

/**
 * @see SortableClusterTreeList
 *  
 */
public class SortableClusterTreeListTag extends SortableListBoxTag
{

    /**
     * ctor
     */
    public SortableClusterTreeListTag()
    {

    }

    /**
     * Returns the control class handled by this tag.
     */
    protected Class getControlClass()
    {
        // The tag renders SortableClusterTreeList controls, so the page gets the cluster-tree
        // behaviour.
        return SortableClusterTreeList.class;
    }

}
