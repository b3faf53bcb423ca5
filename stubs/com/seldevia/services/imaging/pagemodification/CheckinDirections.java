// Stand-in for the imaging services library: how a changed document is checked in.
package com.seldevia.services.imaging.pagemodification;

public enum CheckinDirections
{
    SaveAsCurrentVersion, CreateMinorVersion, CreateMajorVersion
}
