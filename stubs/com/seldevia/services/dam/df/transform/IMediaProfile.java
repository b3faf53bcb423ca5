// Stand-in for the media transformation service library: a transformation profile.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IMediaProfile extends IDfSysObject
{
    String getProfileLabel() throws DfException;

    String getProfileDescription() throws DfException;

    IProfileFormat[] getFormats() throws DfException;

    IProfileParameter[] getParameters() throws DfException;

    String getNotifyResult() throws DfException;
}
