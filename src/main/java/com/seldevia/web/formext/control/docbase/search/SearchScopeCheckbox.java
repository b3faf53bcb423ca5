package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;

import java.util.Set;

/**
 * A checkbox tied to a particular scope value specified in the <code>scopename</code> 
 * property.  Checking this box causes the following to happen:
 * <ol>
 *   <li>The value of the scope is changed to <code>checkedvalue</code></li>
 *   <li>Checking this box will work like normal, especially with the onchecked/onunchecked events.</li>
 * </ol>
 */

public class SearchScopeCheckbox extends SearchCheckbox {
    public SearchScopeCheckbox() {

    }

    /**
     * Provide onclick handler.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Registered after super.onInit so the handler is set up once the base control has
        // finished initialising.
        setEventHandler("onclick", "onClick", this);
    }

    /**
     * Do nothing; overriding this <code>SearchCheckbox</code> method.
     */
    public void buildQuery(IDfQueryBuilder qb, IDfExpressionSet exprSet) throws DfException {
        // Do nothing.
    }

    /**
     * Make sure that this control has focus.
     */
    public void onClick(Checkbox control, ArgumentList args) {
        // Clicking only moves focus here; the scope value is written later, in updateSearchScopes.
        control.setFocus();
    }

    /**
     * Toggle search scope between checked and unchecked values,
     * and also delegate.
     */
    public boolean updateSearchScopes() {
        // The return value comes only from the parent; the toggle below never changes it.
        boolean rv = false;

        // Toggle search scope value if the parent control is enabled.
        if ( SearchControl.isParentControlEnabled(this) ) {
            // A disabled control writes the unchecked value even when it is ticked. Nothing is
            // written at all if the parent control is disabled.
            if ( (getValue() == true) && isEnabled() ) {
                getRepositorySearch().setSearchScopeValue(m_strContextName, m_strCheckedValue);
            } else {
                getRepositorySearch().setSearchScopeValue(m_strContextName, m_strUncheckedValue);
            }
        }

        // Delegate to parent.
        rv = super.updateSearchScopes();

        return rv;
    }

    /**
     * Check/uncheck checkbox according to the scope value,
     * and also delegate.
     */
    public boolean updateSearchCriteria() {
        // Check/uncheck checkbox.
        if ( isEnabled() && SearchControl.isParentControlEnabled(this) ) {
            String strValue = null;

            // Retrieve current scope value
            Object value = getRepositorySearch().getSearchScopeValue(m_strContextName);
            if (value != null) {
                strValue = value.toString();
            }

            // Set checkbox accordingly
            if ( (m_strCheckedValue != null) && (strValue != null) && strValue.equals(m_strCheckedValue) ) {
                // Reached only on an exact, case-sensitive match. A null scope value or a null
                // checked value unchecks the box.
                setValue(true);
            } else {
                setValue(false);
            }
        }

        // Delegate to parent.
        return super.updateSearchCriteria();
    }

    /**
     * Bind the checkbox to the current scope value and register the scope name.
     */
    public boolean bindSearchScopes(IDfQueryBuilder qb, IDfQueryScope scope,
            int state, int phase, Set queryset) throws Exception {
        // Returns true only on the single call that binds. Later calls return false, because
        // m_fBound is never reset here.
        boolean rv = false;

        // Invoked once per search control.
        if ( (m_fBound == false) && (state >= 400) && isEnabled() ) {
            String strCheckedValue = null;
            String strActualValue = null;
 
            // Extract check value.
            strCheckedValue = m_strCheckedValue;
            // This is the value the scope should hold if the current tick state is right.
            if ( getValue() == false ) {
                strCheckedValue = m_strUncheckedValue;
            }

            // Retrieve actual (checked value or unchecked value) value of the scope.
            Object value = getRepositorySearch().getSearchScopeValue(m_strContextName);
            if (value != null) {
                strActualValue = value.toString();
            }

            // Barf, if control is hidden and 
            // actual/current value and first value specified in visible range
            // are not identical. This would indicate that another control changed
            // the scope value. The select would run over the hidden control and
            // we wouldn't catch it.
            if ( !isVisible() ) {
                // An empty or null expected value, or a null actual value, skips this check, so a
                // hidden control only fails on a real mismatch.
                if ( (strCheckedValue != null) && (strCheckedValue.length() > 0) && 
                     (strActualValue != null) && !strActualValue.equals(strCheckedValue) )
                {
                    // Issue a gentle error message.
                    throw new WrapperRuntimeException(
                            SearchControl.getString("MSG_BINDERR_HIDDEN_SCOPES",this));
                }
            }

            // Update checkbox value accordingly.
            if ( (strActualValue != null) && strActualValue.equalsIgnoreCase(m_strCheckedValue) ) {
                // Unlike updateSearchCriteria, this match ignores case. A null m_strCheckedValue
                // always unchecks the box.
                setValue(true);
            } else {
                setValue(false);
            }

            // Register scope name.
            queryset.add(m_strContextName);

            // Set last, so a throw from the hidden-control check leaves the control unbound.
            m_fBound = true;
            rv = true;
        }

        return rv;
    }

    public void setScopeName(String strScopeName) {
        m_strContextName = strScopeName;
    }

    public void setCheckedValue(String strCheckedValue) {
        m_strCheckedValue = strCheckedValue;
    }

    public void setUncheckedValue(String strUncheckedValue) {
        m_strUncheckedValue = strUncheckedValue;
    }

    private String m_strContextName;
    private String m_strCheckedValue;
    private String m_strUncheckedValue;
    private boolean m_fBound = false;
}
