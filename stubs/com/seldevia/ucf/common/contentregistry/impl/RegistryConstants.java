// Stand-in for the content-transfer framework: categories of the client's content registry.
package com.seldevia.ucf.common.contentregistry.impl;

public class RegistryConstants
{
    public static final String CATEGORY_WORKING_FILES = "workingfiles";
    public static final String CATEGORY_INLINE_DESCENDANTS = "inlinedescendants";
}
