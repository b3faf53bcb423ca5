// Stand-in for the repository client library: the labels of all versions of an object (the symbolic ones, then
// the implicit ones oldest first, so the newest version's number comes last).
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfVersionTreeLabels;
import com.seldevia.fc.common.DfException;

public class DfVersionTreeLabels implements IDfVersionTreeLabels
{
    private final List m_implicit;
    private final List m_symbolic;
    private List m_selected = new ArrayList();

    public DfVersionTreeLabels(List implicitLabels, List symbolicLabels)
    {
        m_implicit = implicitLabels;
        m_symbolic = symbolicLabels;
    }

    public int getVersionLabelCount(boolean implicitLabels, boolean implicitOnly)
    {
        m_selected = new ArrayList();
        if (!implicitOnly)
            m_selected.addAll(m_symbolic);
        if (implicitLabels)
            m_selected.addAll(m_implicit);
        return m_selected.size();
    }

    public String getVersionLabel(int index) throws DfException
    {
        if (index < 0 || index >= m_selected.size())
            throw new DfException("DM_API_E_BADINDEX", "No version label at " + index);
        return (String)m_selected.get(index);
    }
}
