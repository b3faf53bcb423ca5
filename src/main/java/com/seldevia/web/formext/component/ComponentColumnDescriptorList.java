/*
 * Builds the ordered column list for a component's data-bound table from the config element
 * `component[id=<id>].<columnId>`, putting any user-preference columns first and optionally
 * passing the configured columns through a preset selector. From the visible columns it keeps
 * three index-aligned arrays of fields, labels and aliases, rebuilt by every mutator of this
 * class. It registers itself as a control listener on the component so each CellList receives
 * those arrays when initialized, and `updateFormCellLists` pushes them again to every CellList in
 * a form.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ComponentColumnDescriptorList implements IControlListener {
    /**
     * Holds ColumnDescriptor objects in display order, including hidden ones; the arrays below are
     * derived from it.
     */
    private List m_columns;
    /**
     * Fields, labels and aliases of visible columns only, at matching indexes, so entry i of each
     * array describes the same column.
     */
    private String[] m_fields;
    private String[] m_labels;
    private String[] m_aliases;

    public ComponentColumnDescriptorList(Component component, String columnId) {
        this.m_columns = new ArrayList(10);
        this.m_fields = null;
        this.m_labels = null;
        this.m_aliases = null;
        newComponentColumnDescriptorList(component, columnId, null);
    }

    public ComponentColumnDescriptorList(Component component, String columnId,
            String prefName) {
        this.m_columns = new ArrayList(10);
        this.m_fields = null;
        this.m_labels = null;
        this.m_aliases = null;
        newComponentColumnDescriptorList(component, columnId, prefName);
    }

    /**
     * Order matters: preference columns are added first, configured columns follow, then the
     * listener is registered and the arrays are built.
     */
    private void newComponentColumnDescriptorList(Component component,
            String columnId, String prefName) {
        IConfigElement configElement = null;
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        StringBuffer lookup = new StringBuffer(48);
        // For component id `doclist` and columnId `columns`, the lookup path is
        // `component[id=doclist].columns`.
        lookup.append("component[id=").append(component.getComponentId()).append(
                "].").append(columnId);
        configElement = configLookup.lookupElement(lookup.toString(),
                component.getContext());
        if (configElement == null)
            throw new IllegalArgumentException(
                    "Must provide valid 'columns' config element!");
        List list = null;
        // The preference is read only for a non-empty name, at user scope; with no name `list`
        // stays null, which later enables the preset selector.
        if (prefName != null && prefName.length() > 0)
            list = ColumnListUtil.getPreferenceAsList(prefName,
                    EnvironmentConfigScope.USER);
        // Records attributes taken from the preference so configured columns with the same
        // attribute are skipped below.
        Set set = new HashSet(10);
        // Columns from the user's saved preference come first and are always visible
        if (list != null) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                String attributeName = MultiSelectorUtil.getAttributeNameFromElement(element);
                // Preference elements without an attribute name are dropped rather than added as
                // blank columns.
                if (attributeName != null && attributeName.length() != 0) {
                    String label = ColumnListUtil.getColumnAttributeLabelFromConfig(
                            configElement, attributeName);
                    // A label missing from the column config falls back to the data dictionary,
                    // looked up by the element's type and attribute.
                    if (label == null || label.length() <= 0) {
                        String type = MultiSelectorUtil.getTypeFromElement(element);
                        label = ColumnListUtil.getColumnAttributeLabelFromDD(type,
                                attributeName);
                    }
                    m_columns.add(new ColumnDescriptor(attributeName, null, label, true));
                    set.add(attributeName);
                }
            }
        }
        // Absent or false means configured columns marked invisible are not loaded unless they say
        // otherwise.
        Boolean bool = configElement.getChildValueAsBoolean("loadinvisibleattribute");
        boolean isLoadInvsibleAttr = bool != null && bool.booleanValue();
        List columnEntries = new ArrayList();
		Iterator columnElem = configElement.getChildElements("column");
		while (columnElem.hasNext()) {
        	IConfigElement columnElement = (IConfigElement) columnElem.next();
            bool = columnElement.getChildValueAsBoolean("visible");
            // `visible` defaults to true and `load` defaults to the `loadinvisibleattribute` flag,
            // so a column with neither setting is kept and shown.
            boolean isVisible = bool == null ? true : bool.booleanValue();
            bool = columnElement.getChildValueAsBoolean("load");
            boolean isLoad = bool == null ? isLoadInvsibleAttr : bool.booleanValue();

            // A column is kept if it is loaded, visible, or config recording is active; for
            // example visible=false with no `load` and loadinvisibleattribute=true is kept as a
            // hidden column.
            if ((isLoad || isVisible || TestStepRecorder.isRecordingConfig())) {
                String fieldName = columnElement.getChildValue("attribute");
                // Columns without an attribute, or already supplied by the preference, are
                // skipped.
                if (fieldName == null || fieldName.length() == 0
                        || set.contains(fieldName)) {
                    continue;
                }
                String fieldAlias = columnElement.getChildValue("alias");
                String fieldLabel = columnElement.getChildValue("label");
                // Configured columns are hidden when preference columns are present
                boolean isColumnVisible = isVisible;
                if (set.size() > 0) {
                    isColumnVisible = false;
                }
                columnEntries.add(new ColumnEntry(fieldName, fieldAlias, fieldLabel, isColumnVisible));
            }

        }
        IConfigElement preferenceElem = component.lookupElement("preset_item");
        // The selector runs only when no preference list was returned and the component has a
        // `preset_item` element; even an empty preference list skips it.
        if (list == null && preferenceElem != null) {
            Selector selector = new ColumnSelector(component.getConfigBasePath(),
                    null, "column_filter", component.getContext());
            selector.setDefaultList(columnEntries);
            // The selector's result replaces the configured entries and is what becomes
            // descriptors below.
            columnEntries = selector.getSelection();
        }
        String attrName;
        String aliasName;
        String nlsLabel;
        boolean visible;
        // The descriptor is added in the loop's update clause, after the body fills the four
        // locals; every entry must be a ColumnEntry or the cast fails.
        for (Iterator columnIterator = columnEntries.iterator(); columnIterator.hasNext(); m_columns
                .add(new ColumnDescriptor(attrName, aliasName, nlsLabel,
                        visible))) {
            Entry entry = (Entry) columnIterator.next();
            ColumnEntry columnEntry = (ColumnEntry) entry;
            attrName = columnEntry.getAttribute();
            aliasName = columnEntry.getAlias();
            nlsLabel = columnEntry.getLabel();
            visible = columnEntry.isVisible();
        }

        component.addControlListener(this);
        updateFieldLabelLists();
    }

    /**
     * Returns the held list itself; changes made through it do not rebuild the arrays until a
     * mutator here runs.
     */
    public List getColumnDescriptors() {
        return m_columns;
    }

    public void add(String attribute, String label, boolean visible) {
        m_columns.add(new ColumnDescriptor(attribute, label, visible));
        updateFieldLabelLists();
    }

    public void add(String attribute, String alias, String label, boolean visible) {
        m_columns.add(new ColumnDescriptor(attribute, alias, label, visible));
        updateFieldLabelLists();
    }

    public void add(ColumnDescriptor column) {
        m_columns.add(column);
        updateFieldLabelLists();
    }

    /**
     * Removes only the first column with a matching attribute; with no match the list is
     * unchanged, though the arrays are still rebuilt.
     */
    public void remove(String attribute) {
        for (int i = 0; i < m_columns.size(); i++) {
            ColumnDescriptor existing = (ColumnDescriptor) m_columns.get(i);
            if (existing.getAttribute().equals(attribute)) {
                m_columns.remove(i);
                break;
            }
        }

        updateFieldLabelLists();
    }

    /**
     * Swaps the first match in place so its position is kept; with no match nothing is added.
     */
    public void replace(String attribute, ColumnDescriptor column) {
        for (int i = 0; i < m_columns.size(); i++) {
            ColumnDescriptor existing = (ColumnDescriptor) m_columns.get(i);
            if (existing.getAttribute().equals(attribute)) {
                m_columns.set(i, column);
                break;
            }
        }

        updateFieldLabelLists();
    }

    /**
     * Returns the position of the first column with this attribute, or -1.
     */
    public int indexOf(String attribute) {
        int found = -1;
        int dex = -1;
        for (Iterator iterator = m_columns.iterator(); iterator.hasNext();) {
            dex++;
            ColumnDescriptor column = (ColumnDescriptor) iterator.next();
            if (column.getAttribute().equals(attribute)) {
                found = dex;
                break;
            }
        }

        return found;
    }

    /**
     * Returns the first matching descriptor, or null.
     */
    public ColumnDescriptor get(String attribute) {
        ColumnDescriptor found = null;
        for (Iterator iterator = m_columns.iterator(); iterator.hasNext(); ) {
            ColumnDescriptor column = (ColumnDescriptor) iterator.next();
            if (column.getAttribute().equals(attribute)) {
                found = column;
                break;
            }
        }

        return found;
    }

    /**
     * Matches by attribute, so any descriptor with the same attribute yields the same index.
     */
    public int indexOf(ColumnDescriptor column) {
        return indexOf(column.getAttribute());
    }

    /**
     * The given list is held directly as the new column list and its descriptors are read straight
     * away.
     */
    public void setColumnDescriptors(List aColumns) {
        if (aColumns == null) {
            throw new IllegalArgumentException("ColumnDescriptor list cannot be null!");
        } 
        m_columns = aColumns;
        updateFieldLabelLists();
    }

    /**
     * Listener callback; only CellList controls receive the arrays.
     */
    public void onControlInitialized(Form form, Control control) {
        if (control instanceof CellList) {
            updateCellListValues(control);
        }
    }

    /**
     * Hands over the current arrays; each rebuild creates new arrays, so CellLists already set up
     * see later changes only when updated again, e.g. through `updateFormCellLists`.
     */
    private void updateCellListValues(Control cell) {
        CellList cellList = (CellList) cell;
        cellList.setAliases(m_aliases);
        cellList.setFields(m_fields);
        cellList.setLabels(m_labels);
    }

    public void updateFormCellLists(Form form) {
        class ControlsVisitor implements IVisitor {

            public boolean visit(Control node) {
                if (node instanceof CellList) {
                    updateCellListValues(node);
                }
                return true;
            }

        }
        // Visits every control of the form depth-first and updates each CellList found.
        form.visitDepthFirst(new ControlsVisitor());
    }

    /**
     * With columns name (visible), size (hidden) and owner (visible), fields become [name, owner]
     * and the labels and aliases follow the same two positions.
     */
    private void updateFieldLabelLists() {
        int size = m_columns.size();
        List fields = new ArrayList(size);
        List labels = new ArrayList(size);
        List aliases = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            ColumnDescriptor column = (ColumnDescriptor) m_columns.get(i);
            if (column.isVisible()) {
                fields.add(column.getAttribute());
                labels.add(column.getLabel());
                aliases.add(column.getAlias());
            }
        }

        m_fields = new String[fields.size()];
        fields.toArray(m_fields);
        m_labels = new String[labels.size()];
        labels.toArray(m_labels);
        m_aliases = new String[aliases.size()];
        aliases.toArray(m_aliases);
    }

    static class ColumnEntryComparator extends Entry.NameComparator {

        /**
         * Compares a ColumnEntry's attribute with the other entry's name; if either is null the
         * result is -1 instead of an exception.
         */
        public int compare(Entry o1, Entry o2) {
            int result = -1;
            if (o2.getName() != null && ((ColumnEntry) o1).getAttribute() != null)
                result = ((ColumnEntry) o1).getAttribute()
                        .compareTo(o2.getName());
            return result;
        }
    }

    /**
     * Entry carrying one configured column's attribute, alias, label and visibility for the
     * selector.
     */
    static class ColumnEntry extends Entry {
        private String m_attr;
        private String m_alias;
        private String m_label;
        private boolean m_isVisible;

        public ColumnEntry(String attr, String alias, String label,
                boolean isVisible) {
            m_attr = null;
            m_alias = null;
            m_label = null;
            m_isVisible = false;
            m_attr = attr;
            m_alias = alias;
            m_label = label;
            m_isVisible = isVisible;
        }

        public String getAttribute() {
            return m_attr;
        }

        public String getAlias() {
            return m_alias;
        }

        public String getLabel() {
            return m_label;
        }

        public boolean isVisible() {
            return m_isVisible;
        }
    }

    static class ColumnSelector extends Selector {

        public ColumnSelector(String configBasePath, String hostType,
                String condition, Context context) {
            super(configBasePath, hostType, condition, context);
        }

        /**
         * Makes the selector compare entries with the attribute-based comparator above.
         */
        protected Comparator<Entry> getEntryComparator() {
            return new ColumnEntryComparator();
        }
    }
}
