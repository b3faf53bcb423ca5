/*
 * Records what one numbered request left in a form's history: the request id, the active form, the
 * jump type, the host page URL, an included flag and a map of controls keyed by element name.
 * createSuccessor builds the next snapshot from this one and the incoming request, and passes the
 * same control map on by reference. The two inner key classes hash and compare by element name in
 * both directions, so a control stored under a control key can be fetched by a plain name.
 */
package com.seldevia.web.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class FormHistorySnapshot implements IParams, Serializable
{
    /**
     * Every field gets a default before the check, and a request number of -1 makes the
     * constructor throw IllegalArgumentException, so every snapshot carries a numbered id.
     */
    public FormHistorySnapshot(FormRequestId requestId)
    {
        m_requestId = null;
        m_form = null;
        m_strJumpType = "";
        m_mapControlsByElementName = null;
        m_strHostPageUrl = null;
        m_bIncluded = false;
        if(requestId.getRequestNumber() == -1)
            throw new IllegalArgumentException("Snapshot requires a request number: " + requestId);
        else
            m_requestId = requestId;
    }

    /**
     * Takes its id from m_requestId.createSuccessor(), keeps this snapshot's form unless the page
     * context holds a "__dmfForm" attribute, and takes the jump type and host page URL from the
     * request.
     */
    public synchronized FormHistorySnapshot createSuccessor(FormRequest request)
    {
        FormHistorySnapshot successor = new FormHistorySnapshot(m_requestId.createSuccessor());
        successor.m_form = m_form;
        Form newForm = (Form)request.getPageContext().getAttribute("__dmfForm", 2);
        if(newForm != null)
            successor.m_form = newForm;
        successor.m_strJumpType = request.getJumpType();
        // The map object itself is shared, so controls added through either snapshot show up in
        // both until one of them calls clearElements.
        successor.m_mapControlsByElementName = m_mapControlsByElementName;
        successor.m_strHostPageUrl = request.getHostPageUrl();
        return successor;
    }

    public FormRequestId getRequestId()
    {
        return m_requestId;
    }

    public Form getForm()
    {
        return m_form;
    }

    void setForm(Form form)
    {
        m_form = form;
    }

    public String getJumpType()
    {
        return m_strJumpType;
    }

    void setJumpType(String jumpType)
    {
        m_strJumpType = jumpType;
    }

    public Map getElementMap()
    {
        // Created on first use, and again after clearElements; a load factor of 1.0 lets the table
        // fill to its capacity before it grows.
        if(m_mapControlsByElementName == null)
            m_mapControlsByElementName = new HashMap(257, 1.0F);
        return m_mapControlsByElementName;
    }

    void clearElements()
    {
        // Drops only this snapshot's reference; a successor sharing the old map keeps it, and the
        // next getElementMap here starts an empty one.
        m_mapControlsByElementName = null;
    }

    Iterator getControlsByElement()
    {
        return getElementMap().values().iterator();
    }

    Control getControlByElement(String elementName)
    {
        // HashMap.get calls the lookup key's equals with each stored key, and a string key matches
        // a control key whose control has this element name; null comes back when none matches.
        HistoryKeyStringWrapper key = new HistoryKeyStringWrapper(elementName);
        return (Control)getElementMap().get(key);
    }

    void addControlByElement(Control control)
    {
        // Disposable controls are never stored; a later control with the same element name
        // replaces the earlier value under the existing key.
        if(!control.isDisposable())
        {
            HistoryKeyControlWrapper key = new HistoryKeyControlWrapper(control);
            getElementMap().put(key, control);
        }
    }

    public String getHostPageUrl()
    {
        return m_strHostPageUrl;
    }

    void setHostPageUrl(String hostPageUrl)
    {
        m_strHostPageUrl = hostPageUrl;
    }

    boolean getIncluded()
    {
        return m_bIncluded;
    }

    void setIncluded(Form form)
    {
        m_bIncluded = true;
        setForm(form);
    }

    void clearIncluded()
    {
        // Steps one level out. With form C inside B inside A, a first call sets B and keeps the
        // flag true because B has an enclosing form; a second call sets A and clears the flag if A
        // has none. The current form and its enclosing form must be non-null.
        Form form = getForm().getForm();
        setForm(form);
        m_bIncluded = form.getForm() != null;
    }

    private FormRequestId m_requestId;
    private Form m_form;
    private String m_strJumpType;
    private Map m_mapControlsByElementName;
    private String m_strHostPageUrl;
    private boolean m_bIncluded;

    // Map key for a control; compares equal to a string key holding the same element name.
    final class HistoryKeyControlWrapper
        implements Serializable
    {

        public boolean equals(Object object)
        {
            if(object instanceof HistoryKeyStringWrapper)
            {
                HistoryKeyStringWrapper keyWrapper = (HistoryKeyStringWrapper)object;
                return m_wrappedControl.getElementName().equals(keyWrapper.m_wrappedString);
            }
            if(object instanceof HistoryKeyControlWrapper)
            {
                HistoryKeyControlWrapper keyWrapper = (HistoryKeyControlWrapper)object;
                return m_wrappedControl.getElementName().equals(keyWrapper.m_wrappedControl.getElementName());
            } else
            {
                return super.equals(object);
            }
        }

        public int hashCode()
        {
            // Both hashCode and equals read the element name live, so it must be non-null and stay
            // unchanged while the key sits in the map.
            return m_wrappedControl.getElementName().hashCode();
        }

        HistoryKeyControlWrapper(Control control)
        {
            m_wrappedControl = control;
        }

        final Control m_wrappedControl;
    }


    // Lookup key by element name; compares equal to a control key with the same element name.
    final class HistoryKeyStringWrapper
    {

        public boolean equals(Object object)
        {
            if(object instanceof HistoryKeyControlWrapper)
            {
                HistoryKeyControlWrapper keyWrapper = (HistoryKeyControlWrapper)object;
                return m_wrappedString.equals(keyWrapper.m_wrappedControl.getElementName());
            }
            if(object instanceof HistoryKeyStringWrapper)
            {
                HistoryKeyStringWrapper keyWrapper = (HistoryKeyStringWrapper)object;
                return m_wrappedString.equals(keyWrapper.m_wrappedString);
            } else
            {
                return super.equals(object);
            }
        }

        public int hashCode()
        {
            return m_wrappedString.hashCode();
        }

        HistoryKeyStringWrapper(String string)
        {
            m_wrappedString = string;
        }

        final String m_wrappedString;
    }

}
