// Stand-in for the media transformation service library: a transformation profile told which object it will work on.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

public interface IMediaProfileInternal extends IMediaProfile
{
    void setObjectInfo(String objectId, String pageModifier, String format) throws DfException;
}
