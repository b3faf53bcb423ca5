package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IControlListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Databound grid control that keeps its data provider, client column widths and scroll position
 * across requests.
 */
public class Datagrid extends Control implements IDataboundControl {

	private DataProvider m_dataProvider = new DataProvider(this);
	private String m_strWidth = null;
	private String m_strHeight = null;
	private String m_strCellSpacing = null;
	private String m_strCellPadding = null;
	private String m_strBorderSize = "0";
	private boolean m_bRenderTable = true;
	private boolean m_bRowSelection = false;
	private boolean m_bFixedHeaders = false;
	private boolean m_bColumnResize = false;
	private boolean m_bRenderingFixedWidthColumn = false;
	private boolean m_bRowSelectionSpecified = false;

    private Map<String, String> m_fixedColWidths;
    private Collection<DatagridRow> m_currentRows = new LinkedHashSet<DatagridRow>();

	/** Delimiters of the column widths string, e.g. "col1=100:col3=250" */
    private static final String WIDTH_VALUE_DELIM = ":";
    private static final String WIDTH_PAIR_DELIM  = "=";
	private boolean m_bAccessibilityEnabled = false;
	private Set m_visibleColumns = null;

    private DatagridColumnWidthPreferenceHelper m_prefHelper;

	/**
	 * Registers the dependent control listener with the form and caches the accessibility flag
	 * once per init.
	 */
	@Override
	public void onInit(ArgumentList args) {
		
		super.onInit(args);
        IControlListener iControlListener = DatagridDesktopUIService.getInstance()
                .getDependentControlListener();
		getForm().addControlListener(iControlListener);		
		m_bAccessibilityEnabled = AccessibilityService.isAllAccessibilitiesEnabled();
	}

	@Override
    public void onExit() {
		m_dataProvider.onExit();
	}

	@Override
    public boolean canAcceptFocus() {
		// The grid never takes focus while all accessibility options are on.
		return isEnabled() && isVisible() && !AccessibilityService.isAllAccessibilitiesEnabled();
	}

	@Override
    public void setFocus() {
		if (!AccessibilityService.isAllAccessibilitiesEnabled())
			super.setFocus();
	}

	/**
	 * Reads scroll position and column widths the client posted back for this grid.
	 */
	@Override
    protected void updateStateFromRequest() {
		m_dataScroll.updateStateFromRequest();

        // get any fixed column widths out of the request
        String colWidths = getRequestParameter(getColumnWidthsElementName());
        // An absent or empty parameter clears every fixed width.
        if(colWidths != null && colWidths.length() > 0) {
            if(m_fixedColWidths == null)
                m_fixedColWidths = new HashMap<String, String>();
            else
                m_fixedColWidths.clear();
            // Example: "col1=100:col3=250" gives {col1=100, col3=250}; values stay strings and are
            // not parsed.
            StringTokenizer widthTokens = new StringTokenizer(colWidths, WIDTH_VALUE_DELIM);
            while(widthTokens.hasMoreTokens()) {
                StringTokenizer colTokens = 
                    new StringTokenizer(widthTokens.nextToken(), WIDTH_PAIR_DELIM);
                // A token without "=" makes nextToken throw NoSuchElementException, which this
                // catch does not handle.
                try {
                    String key = colTokens.nextToken();
                    String value = colTokens.nextToken();
                    m_fixedColWidths.put(key, value);
                }
                catch (NumberFormatException nfe) {
                    throw new IllegalStateException("Column width must be of integer value.", nfe);
                }
            }
        }
        else
            m_fixedColWidths = null;

        // if a column width preference helper was set, send it the new state
        if(m_prefHelper != null)
            m_prefHelper.updateStateFromRequest(this);
	}

	public DataProvider getDataProvider() {
		return m_dataProvider;
	}

	public void setDataProvider(DataProvider dp) {
		m_dataProvider = dp;
	}

	public void setVisibleColumns(Set visibleColumns) {
		m_visibleColumns = visibleColumns;
	}

	public Set getVisibleColumns() {
		return m_visibleColumns;
	}

	public String getWidth() {
		return m_strWidth;
	}

	public void setWidth(String strWidth) {
		m_strWidth = strWidth;
	}

	public String getHeight() {
		return m_strHeight;
	}

	public void setHeight(String strHeight) {
		m_strHeight = strHeight;
	}

	public String getCellSpacing() {
		return m_strCellSpacing;
	}

	public void setCellSpacing(String strCellSpacing) {
		m_strCellSpacing = strCellSpacing;
	}

	public String getCellPadding() {
		return m_strCellPadding;
	}

	public void setCellPadding(String strCellPadding) {
		m_strCellPadding = strCellPadding;
	}

	public String getBorderSize() {
		return m_strBorderSize;
	}

	public void setBorderSize(String strBorderSize) {
		m_strBorderSize = strBorderSize;
	}

	public boolean isRenderTable() {
		return m_bRenderTable;
	}

	public void setRenderTable(boolean bRenderTable) {
		m_bRenderTable = bRenderTable;
	}

	/**
	 * References are cleared before the rows are removed from the control tree.
	 */
	public void removeDatagridRows() {
		clearRowReferences();
		doRemoveDatagridRows(this);
	}

	/**
	 * Removes the DataSortLinks of the datagrid.
	 */
	public void removeDataSortLinks() {
		doRemoveDataSortLinks(this);
	}

	void setRowSelectionEnabled(boolean bRowSelection) {
		m_bRowSelection = bRowSelection;
	}

	/**
	 * Turns this grid into a grid with resizable columns.
	 */
	void setResizableColumnsEnabled() {
		m_bColumnResize = true;
	}

	/**
	 * Checks to see if the datagrid has been enabled for column resize.
	 * @return true if columns are resizable
	 */
	boolean isResizableColumnsEnabled() {
		return m_bColumnResize;
	}
	/**
	 * Marks the datagrid as rendering fixed width columns.
	 * @param isRenderingResizableColumn passing true marks the datagrid as in process of generating html for resizable column, false resets this flag.
	 */
	void setRenderingFixedWidthColumn(boolean isRenderingResizableColumn) {
		m_bRenderingFixedWidthColumn = isRenderingResizableColumn;
	}

	/**
	 * check if the datagrid is generating html for resizable columns.
	 * @return true while fixed width columns are being rendered
	 */
	boolean isRenderingFixedWidthColumn() {
		return m_bRenderingFixedWidthColumn;
	}

	boolean isRowSelectionEnabled() {
		// Row selection is off whenever accessibility was on at init, whatever was requested.
		return m_bRowSelection && !m_bAccessibilityEnabled;
	}

	boolean isFixedHeadersEnabled() {
		// Fixed headers need a rendered table and active row selection as well as the flag.
		return m_bFixedHeaders && isRenderTable() && isRowSelectionEnabled();
	}

	void setFixedHeadersEnabled(boolean bFixedHeaders) {
		m_bFixedHeaders = bFixedHeaders;
	}

	/**
	 * Recurses through containers; a row is removed only once its own children are gone.
	 */
	private static void doRemoveDatagridRows(Control container) {
		Iterator iter = container.getContainedControls();
		ArrayList removals = null;

		while (iter.hasNext()) {
			Control ctl = (Control) iter.next();

			if (ctl instanceof DatagridRow) {
				ctl.removeContainedControls();
				Iterator children = ctl.getContainedControls();
				if (children == null || !children.hasNext()) {
					if (removals == null)
						removals = new ArrayList();
					removals.add(ctl);
				}
			} else
				doRemoveDatagridRows(ctl);
		}

		// Removal is deferred until the walk ends so the container is not changed while being
		// iterated.
		if (removals != null) {
			int iSize = removals.size();

			for (int i = 0; i < iSize; i++) {
				Control ctl = (Control) removals.get(i);
				ctl.getContainer().remove(ctl);
			}
		}
	}

	/**
	 * Removes every DataSortLink below the container, without looking inside the links themselves.
	 */
	private void doRemoveDataSortLinks(Control container) {
		Iterator iter = container.getContainedControls();
		ArrayList removals = null;

		while (iter.hasNext()) {
			Control ctl = (Control) iter.next();

			if (ctl instanceof DataSortLink) {
				if (removals == null)
					removals = new ArrayList();
				removals.add(ctl);
			} else
				doRemoveDataSortLinks(ctl);
		}

		if (removals != null) {
			int iSize = removals.size();

			for (int i = 0; i < iSize; i++) {
				Control ctl = (Control) removals.get(i);
				ctl.getContainer().remove(ctl);
			}
		}
	}

	void setRowSelectionSpecifiedOnControl(boolean bRowSelectionSpecified) {
		m_bRowSelectionSpecified = bRowSelectionSpecified;
	}

	boolean isRowSelectionSpecfiedOnControl() {
		return m_bRowSelectionSpecified;
	}

	public List<DatagridRow> getDatagridRows() {
		// Returns a copy in insertion order; changing it does not affect the grid.
		return new ArrayList<DatagridRow>(m_currentRows);
	}

	String getColumnWidthsElementName() {
		return getElementName() + "_columnWidths";
	}

    /**
     * @return the fixedColWidths
     */
    public Map<String, String> getFixedColumnWidths() {
    	// Callers always get a read-only map, empty rather than null.
    	if (m_fixedColWidths != null)
    		return Collections.unmodifiableMap(m_fixedColWidths);
    	
    	return Collections.emptyMap();
    }

    /**
     * @param fixedColWidths the fixedColWidths to set
     */
    public void setFixedColumnWidths(Map<String, String> fixedColWidths) {
    	// An empty map is stored as null, so the two cases cannot be told apart.
    	if (fixedColWidths != null && !fixedColWidths.isEmpty())
    		m_fixedColWidths = new HashMap<String, String>(fixedColWidths);
    	else
    		m_fixedColWidths = null;
    }

    /**
     * Returns the fixed column widths as a delimited string of the following form:
     * "col1=100:col3=250:col9=98"
     * @return the delimited string, empty if there are no fixed widths
     */
	String getFixedColumnWidthsString() {
		// Every pair ends with ":", e.g. "col1=100:col3=250:"; the parser skips the trailing empty
		// token.
		String widthString = "";
		if (m_fixedColWidths != null)
		{
			StringBuilder buf = new StringBuilder();
			for(Map.Entry<String, String> entry: m_fixedColWidths.entrySet())
			{
				buf.append(entry.getKey()).append(WIDTH_PAIR_DELIM).append(entry.getValue()).append(WIDTH_VALUE_DELIM);
			}			
			widthString = buf.toString();
		}
		return widthString;
	}

    /*-------------------------------------------------------------------------
     * DATA SCROLLING
     *-------------------------------------------------------------------------
     * Save scroll coordinates across server round trips.
     */
	private final DataScroll m_dataScroll = new DataScroll();

    /**
     * Saves scroll position information for the data grid.
     */
    private class DataScroll implements Serializable {

       /*
        * Scroll left point
        */
        private int m_left = 0;

       /*
        * Scroll top point
        */
     	private int m_top  = 0;

       /*
        * the page number of the scroll points
        */
        private int m_pageNum = 0;

       /*
        * the page size of the scroll points
        */
        private int m_pageSize = 0;

       /*
        * the identity hash of the data provider
        * we are scrolling
        */
        private int m_provider = 0;

        // called when the state from the client is ready
        void updateStateFromRequest() {


            // A non-numeric value makes parseInt throw NumberFormatException to the caller.
            String strLeft = getRequestParameter(getDataScrollLeftElementName());
            if (strLeft != null && strLeft.length() > 0)
                m_left = Integer.parseInt(strLeft);

            String strTop = getRequestParameter(getDataScrollTopElementName());
            if (strTop != null && strTop.length() > 0)
            	m_top  = Integer.parseInt(strTop);

            // The snapshot is taken after reading so the posted position is bound to the current
            // provider state.
            takeDataProviderSnapshot();
        }

        // returns scroll top, reset if the data provider snapshot changed
        int getScrollTop() {
           ensureScrollValid();
           return m_top;
        }

        // returns scroll left, reset if the data provider snapshot changed
        int getScrollLeft() {
        	ensureScrollValid();
        	return m_left;
        }

        // check to ensure that we are using the same page
        // size as when the data scroll was made and that
        // we are still on the same page
        private void ensureScrollValid() {
	    	DataProvider provider = getDataProvider();

        	// Any change of provider instance, page or page size resets the scroll to the top.
        	if (provider == null ||
     			m_pageSize != provider.getPageSize() ||
   				m_pageNum  != provider.getCurrentPage() ||
				m_provider != System.identityHashCode(provider))
        	{
        		m_left = 0;
        		m_top = 0;

               /*
                * In right to left locales the horizontal
                * scroll starts at -1.
                */
              	if (LocaleService.isRightToLeftLocale())
        			m_left = -1;

             	// The reset state is snapshotted again so later calls keep it until the next
             	// change.
             	takeDataProviderSnapshot();
        	}
        }

        /*
         * Captures page size, page number and identity of the
         * current data provider so that a stored scroll position
         * can be checked for validity later.
         */
        private void takeDataProviderSnapshot() {
        	DataProvider provider = getDataProvider();

        	if (provider != null)
        	{
        		m_pageSize = provider.getPageSize();
        		m_pageNum = provider.getCurrentPage();
				// The identity hash can match for two different providers, so a match is not proof
				// of sameness.
				m_provider = System.identityHashCode(provider);
        	}
        	else
        	{
        		m_provider = 0;
        		m_pageNum = 0;
        		m_pageSize = 0;
        	}
        }
    }

    // get the element name of the scroll left request parameter
	String getDataScrollLeftElementName() {
        return getElementName() + "_dataScrollLeft";
    }

    // get the element name of the scroll top request parameter
    String getDataScrollTopElementName() {
        return getElementName() + "_dataScrollTop";
    }

    // returns the saved scroll left position
    int getDataScrollLeft() {
       return m_dataScroll.getScrollLeft();
    }

    // returns the saved scroll top position
    int getDataScrollTop() {
    	return m_dataScroll.getScrollTop();
    }

    // keeps a reference to a row of this datagrid
    void addRowReference(DatagridRow newRow) {
        // Rows are kept in a LinkedHashSet, so adding a row twice keeps one entry in its first
        // position.
        m_currentRows.add(newRow);
    }

    void clearRowReferences() {
        m_currentRows.clear();
    }

    void setColumnWidthPreferenceHelper(DatagridColumnWidthPreferenceHelper prefHelper) {
        this.m_prefHelper = prefHelper;
    }
}
