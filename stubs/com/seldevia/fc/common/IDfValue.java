// Stand-in for the repository client library: a typed attribute value.
package com.seldevia.fc.common;

public interface IDfValue
{
    public static final int DF_BOOLEAN = 0;
    public static final int DF_INTEGER = 1;
    public static final int DF_STRING = 2;
    public static final int DF_ID = 3;
    public static final int DF_TIME = 4;
    public static final int DF_DOUBLE = 5;
    public static final int DF_UNDEFINED = 6;

    public int getDataType();

    public String asString();

    public int asInteger();

    public double asDouble();

    public boolean asBoolean();

    public IDfId asId();

    public IDfTime asTime();
}
