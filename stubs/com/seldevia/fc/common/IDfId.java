// Stand-in for the repository client library: an object id (16 hex digits: type tag, repository id, serial).
package com.seldevia.fc.common;

public interface IDfId
{
    public static final String DF_NULLID_STR = "0000000000000000";

    public String getId();

    public boolean isNull();

    public boolean isObjectId();

    /** the repository part of the id in hex */
    public String getDocbaseId();

    /** the type tag (first two hex digits) */
    public int getTypePart();

    /** compares the ids as strings (0 when equal) */
    public int compareTo(IDfId other);
}
