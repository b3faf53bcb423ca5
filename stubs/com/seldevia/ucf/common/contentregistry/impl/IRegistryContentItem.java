// Stand-in for the content-transfer framework: a registry entry for content (a working copy file).
package com.seldevia.ucf.common.contentregistry.impl;

import com.seldevia.ucf.common.contentregistry.IRegistryItem;

public interface IRegistryContentItem extends IRegistryItem
{
}
