// Stand-in for the repository client library: the version numbers a version can be checked in as.
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfVersionPolicy;

public class DfVersionPolicy implements IDfVersionPolicy
{
    private final String m_implicit;
    private final List m_labels;

    public DfVersionPolicy(String implicitLabel, List labels)
    {
        m_implicit = implicitLabel == null || implicitLabel.length() == 0 ? "1.0" : implicitLabel;
        m_labels = labels;
    }

    public String getNextMajorLabel()
    {
        return DfSysObject.nextLabel(m_implicit, true);
    }

    public String getNextMinorLabel()
    {
        return DfSysObject.nextLabel(m_implicit, false);
    }

    public String getSameLabel()
    {
        return m_implicit;
    }

    /** the labels of the version joined by the separator */
    public String getVersionSummary(String separator)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < m_labels.size(); i++)
        {
            if (i > 0)
                b.append(separator == null ? "," : separator);
            b.append(m_labels.get(i));
        }
        return b.toString();
    }
}
