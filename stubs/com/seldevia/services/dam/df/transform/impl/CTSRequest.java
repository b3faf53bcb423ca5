// Stand-in for the media transformation service library: a transformation request (the values of a job).
package com.seldevia.services.dam.df.transform.impl;

import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.dam.df.transform.IProfileParameter;

import java.util.Locale;

/**
 * Valid when it names a source object, a profile and a target format.
 */
public class CTSRequest implements ICTSRequest
{
    private String m_sourceObjectId;
    private String m_sourceFormat;
    private String m_targetFormat;
    private String m_sourcePageModifier;
    private String m_targetPageModifier;
    private int m_sourcePage;
    private int m_targetPage;
    private String m_profileId;
    private String m_profileName;
    private String m_profileLabel;
    private String m_relatedObjectId;
    private IProfileParameter[] m_parameters;
    private Locale m_locale;
    private int m_priority;
    private boolean m_notifyUser;
    private String m_notifyResult;

    public String getSourceObjectId() { return m_sourceObjectId; }
    public void setSourceObjectId(String id) { m_sourceObjectId = id; }
    public String getSourceFormat() { return m_sourceFormat; }
    public void setSourceFormat(String format) { m_sourceFormat = format; }
    public String getTargetFormat() { return m_targetFormat; }
    public void setTargetFormat(String format) { m_targetFormat = format; }
    public String getSourcePageModifier() { return m_sourcePageModifier; }
    public void setSourcePageModifier(String modifier) { m_sourcePageModifier = modifier; }
    public String getTargetPageModifier() { return m_targetPageModifier; }
    public void setTargetPageModifier(String modifier) { m_targetPageModifier = modifier; }
    public int getSourcePage() { return m_sourcePage; }
    public void setSourcePage(int page) { m_sourcePage = page; }
    public int getTargetPage() { return m_targetPage; }
    public void setTargetPage(int page) { m_targetPage = page; }
    public String getMediaProfileId() { return m_profileId; }
    public void setMediaProfileId(String id) { m_profileId = id; }
    public String getMediaProfileName() { return m_profileName; }
    public void setMediaProfileName(String name) { m_profileName = name; }
    public String getMediaProfileLabel() { return m_profileLabel; }
    public void setMediaProfileLabel(String label) { m_profileLabel = label; }
    public String getRelatedObjectId() { return m_relatedObjectId; }
    public void setRelatedObjectId(String id) { m_relatedObjectId = id; }
    public IProfileParameter[] getParameters() { return m_parameters; }
    public void setParameters(IProfileParameter[] parameters) { m_parameters = parameters; }
    public Locale getLocale() { return m_locale; }
    public void setLocale(Locale locale) { m_locale = locale; }
    public int getPriority() { return m_priority; }
    public void setPriority(int priority) { m_priority = priority; }
    public boolean getNotifyUser() { return m_notifyUser; }
    public void setNotifyUser(boolean notify) { m_notifyUser = notify; }
    public String getNotifyResult() { return m_notifyResult; }
    public void setNotifyResult(String result) { m_notifyResult = result; }

    public boolean isValid()
    {
        return m_sourceObjectId != null && m_sourceObjectId.length() > 0 && m_profileId != null && m_profileId.length() > 0
               && m_targetFormat != null && m_targetFormat.length() > 0;
    }
}
