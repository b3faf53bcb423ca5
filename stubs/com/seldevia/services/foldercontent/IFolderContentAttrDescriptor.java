// Stand-in for the folder content service library: an attribute shown, filtered or sorted on in a folder content listing.
package com.seldevia.services.foldercontent;

import com.seldevia.datalist.common.IAttrDescriptor;

public interface IFolderContentAttrDescriptor extends IAttrDescriptor
{
}
