package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.config.PreferenceService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Page-size selector. Choosing a size updates the nearest enclosing DataProvider and can also
 * store the size as a user preference.
 */
public class DataPageSize extends StringInputControl implements IDataboundParams {

    // Events
    public static final String EVENT_ONSELECT = "onselect";

    public DataPageSize() {
        // onselect goes to onSelect by default. The tag replaces this when a script is given.
        setEventHandler(EVENT_ONSELECT, "onSelect", this);
    }

    /**
     * Get to determine if the data field info should be show for the data field.
     *
     * @return the flag for showing the data field info.
     */
    public boolean isShowDisplayingInfo() {
        return m_bShowDisplayingInfo;
    }

    /**
     * Sets the flag to display data field info message
     *
     * @param showInfo the message whether data field info message to be shown
     */
    public void setShowDisplayingInfo(boolean showInfo) {
        m_bShowDisplayingInfo = showInfo;
    }

    /**
     * @param preference the name of the preference which this control should store its value in.
     *         if null it will not store its value.
     */
    public void setPreference(String preference) {
        m_strPreference = preference;
    }

    public Iterator getPageSizeValues() {
        // Configured sizes replace the defaults. When none are configured, the shared list of 10,
        // 50 and 100 is used.
        if (m_pageSizeValues.size() != 0)
            return m_pageSizeValues.iterator();
        return m_defaultValues.iterator();
    }

    public void setPageSizeValues(String pageSize) {
        parsePageSizeValues(pageSize);
    }

    public String getId() {
        initializeId();
        return super.getId();
    }

    public String getId(String strName) {
        initializeId();
        return super.getId(strName);
    }

    public String[] getEventNames() {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public void onSelect(DataPageSize ctrl, ArgumentList args) {
        FindEnclosingDataProvider findProvider = new FindEnclosingDataProvider();
        ctrl.visitContainer(findProvider);
        DataProvider provider = findProvider.getDataProvider();
        if (provider != null) {
            // The selected value must be an integer, otherwise parseInt throws
            // NumberFormatException.
            int iPageSize = Integer.parseInt(ctrl.getValue());
            provider.setPageSize(iPageSize);

            // The preference is written only after the provider has been given the new size.
            if (m_strPreference != null) {
                PreferenceService.getPreferenceStore().writeInteger(m_strPreference, iPageSize);
            }
        } else
            throw new IllegalStateException("DataPageSize: No valid enclosing dataprovider found!");
    }

    private void parsePageSizeValues(String pageSize) {
        // Null or empty input keeps the existing list.
        if (pageSize == null || pageSize.length() == 0)
            return;

        m_pageSizeValues.clear();
        StringTokenizer tokens = new StringTokenizer(pageSize, ",");
        while (tokens.hasMoreTokens()) {
            // Each token must parse as it stands, so "10,25" gives 10 and 25, but "10, 25" throws
            // on " 25". Duplicates are kept. Zero and negative sizes are dropped, and if every
            // size is dropped the defaults apply.
            Integer value = new Integer(tokens.nextToken());
            if (value.intValue() > 0)
                m_pageSizeValues.add(value);
        }
    }

    // Defines indicating if displaying info should be shown
    private boolean m_bShowDisplayingInfo = false;

    private ArrayList m_pageSizeValues = new ArrayList();
    /**
     * Static and shared by all instances, so it must not be changed at runtime.
     */
    private static ArrayList m_defaultValues = new ArrayList(6);

    static {
        m_defaultValues.add(new Integer(10));
        m_defaultValues.add(new Integer(50));
        m_defaultValues.add(new Integer(100));
    }

    private String m_strPreference = null;

    private static final String[] s_strEventNames =
            {
                    EVENT_ONSELECT
            };
}
