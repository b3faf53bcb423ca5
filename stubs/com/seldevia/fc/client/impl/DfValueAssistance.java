// Stand-in for the repository client library: the value choices of an attribute.
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

public class DfValueAssistance implements IDfValueAssistance
{
    private final List m_actual;
    private final List m_display;
    private final boolean m_complete;

    public DfValueAssistance(List actual, List display, boolean complete)
    {
        m_actual = actual;
        m_display = display;
        m_complete = complete;
    }

    public IDfList getActualValues()
    {
        DfList l = new DfList(2);
        for (int i = 0; i < m_actual.size(); i++)
            l.appendString((String)m_actual.get(i));
        return l;
    }

    public IDfList getDisplayValues()
    {
        DfList l = new DfList(2);
        for (int i = 0; i < m_actual.size(); i++)
            l.appendString(i < m_display.size() && ((String)m_display.get(i)).length() > 0 ? (String)m_display.get(i) : (String)m_actual.get(i));
        return l;
    }

    public String getDisplayValue(String actualValue)
    {
        int i = m_actual.indexOf(actualValue);
        if (i < 0)
            return actualValue;
        return i < m_display.size() && ((String)m_display.get(i)).length() > 0 ? (String)m_display.get(i) : actualValue;
    }

    public boolean isListComplete()
    {
        return m_complete;
    }
}
