// Stand-in for the media transformation service library: a source/target format pair of a transformation profile.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IProfileFormat
{
    String getSourceFormat();

    String getTargetFormat();

    String getTargetDosExtension(IDfSession session) throws DfException;
}
