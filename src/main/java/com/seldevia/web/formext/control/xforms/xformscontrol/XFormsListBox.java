/*
 * List box form of the select control, with a visible row count and a multi-select flag that both
 * start at 0 and false. For single selection it reports the current value as an open value when no
 * item carries it, and it picks a suffixed focus id when multi-select or open selection is on.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;

import java.util.ArrayList;
import java.util.List;

public class XFormsListBox extends XFormsSelectControl
{
    public XFormsListBox()
    {
        m_iSize = 0;
        m_bMultable = false;
    }

    public int getSize()
    {
        return m_iSize;
    }

    public void setSize(int size)
    {
        m_iSize = size;
    }

    public void setMultable(boolean multable)
    {
        m_bMultable = multable;
    }

    public boolean isMultable()
    {
        return m_bMultable;
    }

    /**
     * Creates the resource bundle on first use; synchronized so concurrent callers share one
     * instance.
     */
    protected synchronized NlsResourceBundle getNlsResourceBundle()
    {
        if(m_nlsResourceBundle == null)
            m_nlsResourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListBoxNlsProp");
        return m_nlsResourceBundle;
    }

    /**
     * Multi-select delegates to the parent. Otherwise the list holds the current value only if it
     * is non-empty and its trimmed form is not an item value: value " x " with items ["x"] yields
     * an empty list, while "y" yields ["y"], added untrimmed.
     */
    public List getOpenSelectionValue()
    {
        if(isMultable())
            return super.getOpenSelectionValue();
        List openValue = new ArrayList();
        String initialValue = getValue();
        List itemsList = getValueListFromItems();
        if(initialValue != null && initialValue.length() > 0 && !itemsList.contains(initialValue.trim()))
            openValue.add(initialValue);
        return openValue;
    }

    /**
     * The suffixed element name is used when multi-select or open selection is on; otherwise the
     * plain element name.
     */
    public String getFocusId()
    {
        String focusId = null;
        if(isMultable() || isOpenSelection())
            focusId = getElementName("__NON_OPEN_SELECTION_DEFAULT_SUFFIX");
        else
            focusId = getElementName();
        return focusId;
    }

    private int m_iSize;
    private boolean m_bMultable;

    private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListBoxNlsProp";
    private NlsResourceBundle m_nlsResourceBundle;
    
}
