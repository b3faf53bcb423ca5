// Stand-in for the media transformation service library: a request to transform the content of an object with a profile.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

import java.util.Locale;

public interface ITransformRequest
{
    String getSourceObjectId();

    void setSourceObjectId(String id);

    String getSourceFormat();

    void setSourceFormat(String format);

    String getTargetFormat();

    void setTargetFormat(String format);

    String getSourcePageModifier();

    void setSourcePageModifier(String modifier);

    String getTargetPageModifier();

    void setTargetPageModifier(String modifier);

    int getSourcePage();

    void setSourcePage(int page);

    int getTargetPage();

    void setTargetPage(int page);

    String getMediaProfileId();

    void setMediaProfileId(String id);

    String getMediaProfileName();

    void setMediaProfileName(String name);

    String getMediaProfileLabel();

    void setMediaProfileLabel(String label);

    String getRelatedObjectId();

    void setRelatedObjectId(String id);

    IProfileParameter[] getParameters() throws DfException;

    void setParameters(IProfileParameter[] parameters);

    Locale getLocale();

    void setLocale(Locale locale);

    int getPriority();

    void setPriority(int priority);

    boolean isValid();
}
