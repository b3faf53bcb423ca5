/*
 * Applies a user's filter choice from the current request to a ContextAwareFilterset and keeps the
 * chosen filter's expression set. On init, updateXFormsElement reads the request value, looks up
 * the filterset through the XForms control and updates which filter is selected. Checkbox and
 * dropdown appearances are handled differently, and other appearances change nothing.
 * getSelectedValue then returns the stored expression set.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.ui.ContextAwareFilterset;

import java.util.List;

public class XFormsFiltersetControl extends XFormsControl
{
    private static final String EVENT_UPDATE_RESULTSET = "onUpdateResultset";
    public static final String EVENT_ONVALUECHANGE = "onvaluechange";

    private boolean m_bRequired;
    private ExpressionSet m_expressionSet;
    private String m_appearance;

    public XFormsFiltersetControl()
    {
    }

    /**
     * The filterset is updated during init, so the selection reflects the request before
     * rendering.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        updateXFormsElement();
    }

    public String[] getEventNames()
    {
        // Adds the value-change and result-set-update events to the parent's event names.
        return Util.concatarray(super.getEventNames(), new String[]
            {
                EVENT_ONVALUECHANGE, EVENT_UPDATE_RESULTSET
            });
    }

    public void updateXFormsElement()
    {
        // The request parameter under the non-render element name holds the user's choice.
        String idtoBeFetched = getNonRenderElementName();
        String value = getRequestParameter(idtoBeFetched);
        ContextAwareFilterset filterset = null;
        XForms formControl = (XForms) getForm().getControl(getXFormsId());
        if (getXFormsElementId() != null)
            filterset = (ContextAwareFilterset) formControl.getXFormsElementById(getXFormsElementId());

        // Without an element id or a matching filterset, the appearance and expression set stay as
        // they were.
        if (filterset == null)
            return;

        m_appearance = filterset.getAppearance();
        // For checkboxes, any request value flips every filter's selection, and the last filter
        // left selected supplies the expression set.
        if ("checkbox".equals(m_appearance))
        {
            // compute the new selected filter according to what the user has just checked/unchecked
            if (value != null)
            {
                List filters = filterset.getFilters();
                for (int f = 0; f < filters.size(); f++)
                {
                    ContextAwareFilterset.Filter filter = (ContextAwareFilterset.Filter) filters.get(f);
                    filter.setIsSelected(!filter.isSelected());
                    if (filter.isSelected())
                        m_expressionSet = filter.getExpressionSet();
                }
            }
        }
        else if ("dropdown".equals(m_appearance))
        {
            // the selected filter index is in the request
            int selectedIdx = -1;
            // A missing or non-numeric value leaves the index at -1.
            try
            {
                selectedIdx = Integer.parseInt(value);
            }
            catch (Exception ex)
            {
            }

            List filters = filterset.getFilters();
            for (int f = 0; f < filters.size(); f++)
            {
                ContextAwareFilterset.Filter filter = (ContextAwareFilterset.Filter) filters.get(f);
                // For example, with three filters and the value "2", filter 2 becomes selected and
                // its expression set is kept, while filters 0 and 1 are cleared. With an index of
                // -1, an already selected filter stays selected and supplies the expression set.
                // An index beyond the list clears every filter and leaves the expression set
                // unchanged.
                if (f == selectedIdx)
                {
                    filter.setIsSelected(true);
                    m_expressionSet = filter.getExpressionSet();
                }
                else if (selectedIdx == -1 && filter.isSelected())
                {
                    // no filter index but there is already a selected filter
                    m_expressionSet = filter.getExpressionSet();
                }
                else
                {
                    filter.setIsSelected(false);
                }
            }
        }
    }

    public boolean isRequired()
    {
        return m_bRequired;
    }

    public void setRequired(boolean bRequired)
    {
        m_bRequired = bRequired;
    }

    public ExpressionSet getSelectedValue()
    {
        return m_expressionSet;
    }

    public void setValue(ExpressionSet expressionSet)
    {
        this.m_expressionSet = expressionSet;
    }

    public boolean isAppearanceDropdown()
    {
        return "dropdown".equals(m_appearance);
    }

    public boolean isAppearanceCheckbox()
    {
        return "checkbox".equals(m_appearance);
    }
}
