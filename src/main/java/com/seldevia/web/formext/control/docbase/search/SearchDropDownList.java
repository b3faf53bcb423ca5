package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is intended to be used for queries in the repository search
 * facility. The <code>DropDownList</code> contains an array of
 * <code>Option</code> objects.
 *
 */
public class SearchDropDownList extends DropDownList
        implements ISearchControl {

    /**
     * Listeners are kept without duplicates; updateSearchCriteria notifies them in the order they
     * were added.
     */
    private ArrayList            m_listCriteriaListener   = new ArrayList();
    private RepositorySearch     m_search;
    /**
     * Rows of value groups. Moving the selection from one value to another in the same row does
     * not fire the server-side onselect event.
     */
    private String[][]           m_tableCompatibleOnSlect = null;
	private String               m_strDefaultValue;
    
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Records the value set from the tag as the default, so clear() and ensureValidValue()
        // fall back to it.
        m_strDefaultValue = this.getValue();
    }
    /**
     * Populates the drop-down list with the data contained in the
     * <code>ScrollableResultSet</code> parameter. Overwrites any options
     * in the drop-down list.
     *
     * @param datasource the fill implementation of <code>ScrollableResultSet</code>
     */
    protected void setOptionsFromScrollableResultSet(ScrollableResultSet datasource) {
        // The list must be mutable before its options can be replaced.
        setMutable(true);
        // Rewinds to before the first row so next() visits every row, including ones already read.
        datasource.setCursor(-1);

        this.clearOptions();
        while (datasource.next()) {
            Option option = new Option();

            // Column 1 holds the option value and column 2 its label. Both must be non-null or
            // toString() throws.
            option.setValue(datasource.getObject(1).toString());
            option.setLabel(datasource.getObject(2).toString());

            this.addOption(option);
        }
    }
    public void onSelectOption(Control thisCtl, ArgumentList args) {}
    /**
     * Utility method for checking whether an <code>Option</code> object
     * contains the specified string value. If the optionValue is <code>null</code>,
     * then the method returns <code>false</code>. Each option in the list
     * is checked to see if it is null. If the option is not null and the
     * optionVal string parameter is equal to the option value, then the
     * method returns <code>true</code>.
     *
     * @param options the list of <code>Option</code> objects to check
     * @param optionValue the string value
     * @return <code>true</code> if the <code>Option</code> value exists, otherwise <code>false</code>
     */
    public static boolean containsOption(List options, String optionValue) {
        boolean bool = false;

        if ((options == null) || (optionValue == null)) {
            return bool;
        }

        Iterator iterator = options.iterator();

        while (iterator.hasNext()) {
            Option option = (Option) iterator.next();

            if ((option != null) && optionValue.equals(option.getValue())) {
                bool = true;

                break;
            }
        }

        return bool;
    }

    /**
     * Verifies whether the <code>Option</code> specified by the parameter exists
     * within the list.
     *
     * @param optionValue the option value to look for
     */
    public boolean containsOption(String optionValue) {
        return (containsOption(getOptions(), optionValue));
    }

    public String ensureValidValue() {
        String value = getValue();

        // An editable list keeps any typed value. A fixed list falls back to the default when the
        // value is not one of its options.
        if (!isEditable() && !containsOption(value)) {
            value = getDefaultValue();
            setValue(value);
        }

        return value;
    }
    
	/**
	 * Returns null when the list is empty. Otherwise it returns the stored default, or the first
	 * option's value if the stored default is not an option.
	 */
	protected String getDefaultValue() {
        String defaultValue = null;
        List options = getOptions();
		
        if (options != null && options.size() > 0)
        {
	    if (!containsOption( m_strDefaultValue))
		m_strDefaultValue = ((Option) options.get(0)).getValue();
            defaultValue = m_strDefaultValue;
	}

        return defaultValue;
	}

    public void setCompatiableOnSelectValues(String[][] acceptVals) {
        m_tableCompatibleOnSlect = null;

        if (acceptVals != null) {
            // Only the outer array is copied, so callers share the inner rows with this control.
            m_tableCompatibleOnSlect = (String[][]) acceptVals.clone();
        }
    }

    public String[][] getCompatiableOnSelectValues() {
        String[][] table = null;

        if (m_tableCompatibleOnSlect != null) {
            table = (String[][]) m_tableCompatibleOnSlect.clone();
        }

        return table;
    }

    public void buildQuery(IDfQueryBuilder queryBuilder,
                           IDfExpressionSet expressionSet)
        throws DfException {
    }

    public void clear() {
        setValue(getDefaultValue());
    }

    public boolean updateSearchScopes() {
        return false;
    }

    public boolean updateSearchCriteria() {
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        Iterator iter = ((ArrayList) m_listCriteriaListener.clone()).iterator();

        while (iter.hasNext()) {
            ISearchCriteriaListener listener = (ISearchCriteriaListener) iter.next();

            listener.onSearchCriteriaUpdated(this);
        }

        // Always returns false, whatever the listeners do.
        return false;
    }

    public void addSearchCriteriaListener(ISearchCriteriaListener listener) {
        if (!m_listCriteriaListener.contains(listener)) {
            m_listCriteriaListener.add(listener);
        }
    }

    public void removeSearchCriteriaListener(ISearchCriteriaListener listener) {
        m_listCriteriaListener.remove(listener);
    }

    public void setRepositorySearch(RepositorySearch search) {
        m_search = search;
    }

    public RepositorySearch getRepositorySearch() {
        return m_search;
    }

    public int bindExpression(IDfQueryBuilder queryBuilder,
                              IDfExpressionSet expressionSet,
                              ISearchControl controlToExclude,
                              IDfExpression expression, int xbindTypePartial,
                              int xbindModeNone, Set xboundExpression,
                              Map newBoundVals)
        throws Exception {
        // Always reports 400 and binds nothing. This list takes no part in expression binding.
        return 400;
    }

    public boolean bindSearchScopes(IDfQueryBuilder queryBuilder,
                                    IDfQueryScope scope, int xbindTypePartial,
                                    int xbindModeNone, Set xboundScopes)
        throws Exception {
        return false;
    }

    public boolean bindSearchSources(IDfQueryBuilder queryBuilder,
                                     IDfSearchSource searchSource,
                                     int xbindTypePartial, int xbindModeNone,
                                     Set xboundSearchSources)
        throws Exception {
        return false;
    }

    public boolean isExpressionSetControl() {
        return false;
    }

    /**
     * Returns true if there is an embedded explicit logical OR operation.
     */
    public boolean isLogicalOrOperation() {
        return false;
    }

    public void sortAsStrings() {
        // Sorts the live option list in place by label, using the current locale.
        Collections.sort(getOptions(), new LabelComparator());
    }

    public static void sortAsStrings(List options) {
        Collections.sort(options, new LabelComparator());
    }

    public void setDefaultValue(String strValue) {
	    m_strDefaultValue = strValue;
    }

    public void updateStateFromRequest() {
        super.updateStateFromRequest();
    }

    private static class LabelComparator
            implements Comparator, IDataboundParams {

        /**
         * Transient, so the collator is not serialized with the comparator.
         */
        private transient Collator m_collator = null;

        LabelComparator() {
            m_collator = Collator.getInstance(LocaleService.getLocale());
            // TERTIARY strength lets case and accents affect the order. For example, "a" and "A"
            // are not treated as equal.
            m_collator.setStrength(Collator.TERTIARY);
        }
        public int compare(Object o1, Object o2) {
            String label1 = ((Option) o1).getLabel();
            String label2 = ((Option) o2).getLabel();

            // A null label sorts as an empty string, so it comes before any non-empty label.
            if (label1 == null) {
                label1 = "";
            }

            if (label2 == null) {
                label2 = "";
            }

            return m_collator.compare(label1, label2);
        }
    }
}
