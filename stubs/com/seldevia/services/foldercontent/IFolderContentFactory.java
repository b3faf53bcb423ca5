// Stand-in for the folder content service library: makes folder content listings and their specs.
package com.seldevia.services.foldercontent;

import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

public interface IFolderContentFactory extends IDfService
{
    IFolderContent createFolderContent(String docbase, int pageSize, int cacheSize) throws DfException;

    IFolderContentFilterSpec createFilterSpec();

    ISortSpec createSortSpec();

    IViewSpec createViewSpec();

    IObjectType createObjectType(String typeName);

    IObjectType getPseudoType();

    IFolderContentAttrDescriptor createAttrDescriptor(IObjectType type, String attr);

    /**
     * The listing's own attributes: 0 include sub folders, 1 folder path, 2 show all versions, 3 topic status.
     */
    IFolderContentAttrDescriptor getAttrDescriptor(int index);
}
