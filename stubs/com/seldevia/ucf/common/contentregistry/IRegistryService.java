// Stand-in for the content-transfer framework: the client's content registry (files checked out, viewed...).
package com.seldevia.ucf.common.contentregistry;

import com.seldevia.ucf.common.UCFException;

public interface IRegistryService
{
    String CATEGORY_CHECKED_OUT_FILES = "checkoutfiles";

    IRegistryItem getRegistryItem(String category, String objectId) throws UCFException;

    boolean isCheckedOutWithInlineDescendants(String objectId) throws UCFException;
}
