// Stand-in for the folder content service library: makes folder listings and their specs.
package com.seldevia.services.foldercontent.impl;

import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.datalist.impl.ObjectType;
import com.seldevia.datalist.impl.SortSpec;
import com.seldevia.datalist.impl.ViewSpec;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.services.foldercontent.IFolderContentAttrDescriptor;
import com.seldevia.services.foldercontent.IFolderContentFactory;
import com.seldevia.services.foldercontent.IFolderContentFilterSpec;
import com.seldevia.services.impl.AbstractService;

public class FolderContentFactory extends AbstractService implements IFolderContentFactory
{
    static final String PSEUDO_TYPE = "folder_content";
    static final String INCLUDE_FOLDERS = "include_folders";
    static final String FOLDER_PATH = "folder_path";
    static final String SHOW_ALL_VERSIONS = "show_all_versions";
    static final String TOPIC_STATUS = "topic_status";
    private static final String[] OWN = {INCLUDE_FOLDERS, FOLDER_PATH, SHOW_ALL_VERSIONS, TOPIC_STATUS};
    private static final IObjectType PSEUDO = new ObjectType(PSEUDO_TYPE, false);

    static boolean isPseudo(IObjectType type)
    {
        return type != null && PSEUDO_TYPE.equals(type.getTableName()) && !type.isDocbaseType();
    }

    public IFolderContent createFolderContent(String docbase, int pageSize, int cacheSize) throws DfException
    {
        return new FolderContent(getSessionManager(), docbase, pageSize, cacheSize);
    }

    public IFolderContentFilterSpec createFilterSpec()
    {
        return new FolderContentFilterSpec(true);
    }

    public ISortSpec createSortSpec()
    {
        return new SortSpec();
    }

    public IViewSpec createViewSpec()
    {
        return new ViewSpec();
    }

    public IObjectType createObjectType(String typeName)
    {
        return new ObjectType(typeName, true);
    }

    public IObjectType getPseudoType()
    {
        return PSEUDO;
    }

    public IFolderContentAttrDescriptor createAttrDescriptor(IObjectType type, String attr)
    {
        return new AttrDescriptor(type, attr);
    }

    public IFolderContentAttrDescriptor getAttrDescriptor(int index)
    {
        return new AttrDescriptor(PSEUDO, OWN[index]);
    }

    static class AttrDescriptor extends com.seldevia.datalist.impl.AttrDescriptor implements IFolderContentAttrDescriptor
    {
        AttrDescriptor(IObjectType type, String attr)
        {
            super(type, attr);
        }
    }
}
