// Stand-in for the repository client library: the version labels of one version.
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;

public class DfVersionLabels implements IDfVersionLabels
{
    private final List m_labels;

    public DfVersionLabels(List labels)
    {
        m_labels = labels;
    }

    public String getImplicitVersionLabel()
    {
        return m_labels.isEmpty() ? "" : (String)m_labels.get(0);
    }

    public int getVersionLabelCount()
    {
        return m_labels.size();
    }

    public String getVersionLabel(int index) throws DfException
    {
        if (index < 0 || index >= m_labels.size())
            throw new DfException("DM_API_E_BADINDEX", "No version label at " + index);
        return (String)m_labels.get(index);
    }
}
