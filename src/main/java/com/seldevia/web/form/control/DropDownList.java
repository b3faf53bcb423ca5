package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list control whose options can only be changed until the tag renders it; after
 * renderEnd sets it immutable, adding or clearing options throws IllegalStateException.
 */
public class DropDownList extends StringInputControl implements IAutoCompleteEnabledControl
{
    public static final String EVENT_ONSELECT = "onselect";
    private String m_strWidth = null;
    private String m_strHeight = null;
    private boolean m_bMutable = true;
    private boolean m_bHasFocus = false;

    /**
     * Selection of itemf is mandatory if <code>true</code>.
     * @see DropDownListTag#setForceselection(java.lang.String)
     */
    private boolean m_bForceSelection = false;
    /**
     * DropDownList is editable if <code>true</code>.
     * @see DropDownListTag#setEditable(java.lang.String)
     */
    private boolean m_bEditable = false;
    private List m_options = new ArrayList();


    public DropDownList()
    {
    }

    public String[] getEventNames()
    {
        return Util.concatarray(
                super.getEventNames(),
                new String[]{EVENT_ONSELECT});
    }

    public String getInputValue()
    {
        // Only an editable list submits free text, so a plain select reports no input value.
        return isEditable() ? getValue() : null;
    }

    public String getWidth(){return m_strWidth;}
    public void setWidth(String strWidth){
        m_strWidth = strWidth;
    }

    public String getHeight(){return m_strHeight;}
    public void setHeight(String strHeight){
        m_strHeight = strHeight;
    }

    public String getSize()
    {
    	// Size 0 lets the browser render a collapsed drop-down rather than a list box.
    	return "0";
    }

    public boolean getMultiSelect()
    {
        return false;
    }

    public void setMutable(boolean zBool)
    {
        this.m_bMutable = zBool;
    }

    public boolean isMutable()
    {
        return this.m_bMutable;
    }

    public String getId()
    {
        return getId(null);
    }

    public String getId(String strSuffix)
    {
        // The id is initialized before it is read so that focus handling and rendered markup
        // agree.
        initializeId();

        return super.getId(strSuffix);
    }

    public boolean canAcceptFocus()
    {
        // Focus is accepted only after setFocus was called, unless accessibility mode makes every
        // enabled, visible list focusable.
        return isEnabled() && isVisible() &&
               (m_bHasFocus || AccessibilityService.isAllAccessibilitiesEnabled());
    }

    public void setFocus()
    {
        this.m_bHasFocus = true;
        super.setFocus();
    }

    public void addOption(Option option)
    {
        if (!isMutable())
        { throw new IllegalStateException("Options cannot be added when control is immutable"); }

        // Without forced selection, the first option added while no value is set becomes the
        // value; with forced selection the value stays null so the user must choose.
        if (!isForceSelection() && getValue() == null)
        {
            setValue(option.getValue());
        }
        m_options.add(option);
    }

    public void clearOptions()
    {
        if (!isMutable())
        { throw new IllegalStateException("Options cannot be cleared when control is immutable"); }

        this.m_options.clear();
    }

    public List getOptions()
    {
        return this.m_options;
    }

    /**
     * Item must be selected manually by the user if uninitialized.
     * @param bForceSelection <code>true</code> if user must select an item, <code>false</code> otherwise.
     */
    public void setForceSelection(boolean bForceSelection)
    {
        m_bForceSelection = bForceSelection;
    }

    /**
     * User must select an item manually if uninitialized?
     * @return <code>true</code> if user must select an item manually if uninitialized,
     * false otherwise.
     */
    public boolean isForceSelection()
    {
        return m_bForceSelection;
    }

    /**
     * Automatic completion enabled? Only if DropDownList is also editable.
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    public boolean isAutoCompleteEnabled()
    {
        boolean b = false;
        if (isEditable()) {
            b = super.isAutoCompleteEnabled();
        }
        return b;
    }

    /**
     * DropDownList is editable if <code>true</code>. i.e. user can enter any value,
     * or select one from the provided options.
     * @param bEditable <code>true</code> if editable, <code>false</code> otherwise.
     */
    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
    }

    /**
     * DropDownList is editable if <code>true</code>.
     * @return <code>true</code> if editable, <code>false</code> otherwise.
     */
    public boolean isEditable()
    {
        return m_bEditable;
    }

    public void setOptions(List options)
    {
        // A null list is replaced by an empty one so getOptions and rendering never see null; a
        // non-null list is kept as given, not copied.
        m_options = options;
        if (m_options == null)
        {
            m_options = new ArrayList();
        }

        // Same default as addOption: the first option's value is chosen when nothing is set and
        // selection is not forced; an empty list leaves the value null.
        if (!isForceSelection() && getValue() == null && m_options.size() > 0)
            setValue(((Option)m_options.get(0)).getValue());
    }
}
