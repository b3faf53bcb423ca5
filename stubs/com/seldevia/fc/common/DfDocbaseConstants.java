// Stand-in for the repository client library: attribute names used across the code.
package com.seldevia.fc.common;

public interface DfDocbaseConstants
{
    public static final String R_OBJECT_ID = "r_object_id";
    public static final String R_OBJECT_TYPE = "r_object_type";
    public static final String OBJECT_NAME = "object_name";
    public static final String A_CATEGORY = "a_category";
    public static final String A_CONTAIN_TYPE = "a_contain_type";
}
