// Stand-in for the data-list library: the attributes a list is to show.
package com.seldevia.datalist.common;

import java.util.Collection;

public interface IViewSpec
{
    void addAttribute(IAttrDescriptor attr);

    Collection<? extends IAttrDescriptor> getAvailableAttributes();
}
