/*
 * Holds the settings for posting an event to a server-side handler: the target form, the control,
 * the handler and its method name, an optional client-side handler method, and up to four
 * name/value event arguments. Every member is a plain getter or setter over a String field, and
 * the constructor sets every field to null, so any setting that is never set reads back as null.
 * Nothing here validates or links the values; whatever reads this control decides which are
 * needed.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class PostServerEvent extends Control
{

    /**
     * Every field is null after construction, which is also the Java default for these fields.
     */
    public PostServerEvent()
    {
        m_strFormId = null;
        m_strControlId = null;
        m_strHandlerId = null;
        m_strHandlerMethod = null;
        m_strClientSideHandlerMethod = null;
        m_strEventArgName = null;
        m_strEventArgValue = null;
        m_strEventArgName2 = null;
        m_strEventArgValue2 = null;
        m_strEventArgName3 = null;
        m_strEventArgValue3 = null;
        m_strEventArgName4 = null;
        m_strEventArgValue4 = null;
    }

    public String getFormId()
    {
        return m_strFormId;
    }

    public void setFormId(String strFormId)
    {
        m_strFormId = strFormId;
    }

    public String getControlId()
    {
        return m_strControlId;
    }

    public void setControlId(String strControlId)
    {
        m_strControlId = strControlId;
    }

    public String getHandlerId()
    {
        return m_strHandlerId;
    }

    public void setHandlerId(String strHandlerId)
    {
        m_strHandlerId = strHandlerId;
    }

    public void setHandlerMethod(String strMethodName)
    {
        m_strHandlerMethod = strMethodName;
    }

    public String getHandlerMethod()
    {
        return m_strHandlerMethod;
    }

    public void setClientSideHandlerMethod(String strMethodName)
    {
        m_strClientSideHandlerMethod = strMethodName;
    }

    public String getClientSideHandlerMethod()
    {
        return m_strClientSideHandlerMethod;
    }

    /**
     * The first argument pair carries no number suffix; the others are numbered 2 to 4.
     */
    public void setEventArgName(String strArgName)
    {
        m_strEventArgName = strArgName;
    }

    public String getEventArgName()
    {
        return m_strEventArgName;
    }

    public void setEventArgValue(String strArgValue)
    {
        m_strEventArgValue = strArgValue;
    }

    public String getEventArgValue()
    {
        return m_strEventArgValue;
    }

    public void setEventArgName2(String strArgName)
    {
        m_strEventArgName2 = strArgName;
    }

    public String getEventArgName2()
    {
        return m_strEventArgName2;
    }

    public void setEventArgValue2(String strArgValue)
    {
        m_strEventArgValue2 = strArgValue;
    }

    public String getEventArgValue2()
    {
        return m_strEventArgValue2;
    }

    public void setEventArgName3(String strArgName)
    {
        m_strEventArgName3 = strArgName;
    }

    public String getEventArgName3()
    {
        return m_strEventArgName3;
    }

    public void setEventArgValue3(String strArgValue)
    {
        m_strEventArgValue3 = strArgValue;
    }

    public String getEventArgValue3()
    {
        return m_strEventArgValue3;
    }

    public void setEventArgName4(String strArgName)
    {
        m_strEventArgName4 = strArgName;
    }

    public String getEventArgName4()
    {
        return m_strEventArgName4;
    }

    public void setEventArgValue4(String strArgValue)
    {
        m_strEventArgValue4 = strArgValue;
    }

    public String getEventArgValue4()
    {
        return m_strEventArgValue4;
    }

    private String m_strFormId;
    private String m_strControlId;
    private String m_strHandlerId;
    private String m_strHandlerMethod;
    private String m_strClientSideHandlerMethod;
    /**
     * Names and values are paired only by their matching suffix; nothing here checks that both
     * halves of a pair are set.
     */
    private String m_strEventArgName;
    private String m_strEventArgValue;
    private String m_strEventArgName2;
    private String m_strEventArgValue2;
    private String m_strEventArgName3;
    private String m_strEventArgValue3;
    private String m_strEventArgName4;
    private String m_strEventArgValue4;
}
