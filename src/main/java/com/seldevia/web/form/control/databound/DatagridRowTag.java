/*
 * Renders a datagrid's data rows by evaluating the tag body once per row of the data provider
 * taken from the nearest enclosing databound tag. The first body pass is prepared in doInitBody,
 * which builds the row control, writes the row container start and opens a context cache. Each
 * doAfterBody writes the buffered body wrapped in row or cell markup, then either advances the
 * provider and asks for another pass or writes footers and the footer container start. Row styling
 * uses a running record counter that drives the even/odd alternation and, when a column count is
 * set, the packing of several records into one visual line.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.formext.config.BoundedContextCache;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Body tag whose body is evaluated repeatedly, once per data provider row, with a new DatagridRow
 * control created for each pass.
 */
public class DatagridRowTag extends BodyControlTag {
    //----------------------------------------------------
    // Constants
    //----------------------------------------------------

    private static final String DEFAULT_CLASS = "defaultDatagridRowStyle"; //$NON-NLS-1$
    private static final String DEFAULT_ALT_CLASS = "defaultDatagridRowAltStyle"; //$NON-NLS-1$

    /**
     * Data fields that both the test framework accepts and the provider exposes; built on the
     * first row rendered while recording or driving tests.
     */
    private List<String> m_validDataFieldsForTestRecording = null;
    static final String DATAITEM_CLASS = "dataitem";
    private static final String SELECTEDITEM_CLASS = "selected";
    static final String SELECTABLEITEM_CLASS = "selectable";
    /**
     * Starts with a space, so appending it after another class name keeps the names separated.
     */
    private static final String BEHAVIOUR_CLASSES = ' ' + DATAITEM_CLASS + ' ' + SELECTABLEITEM_CLASS;
    //----------------------------------------------------
    // Private Members
    //----------------------------------------------------

    private DataProvider m_dataProvider;
    /**
     * Number of records styled so far; applyStyles increments it, and it decides even/odd styling
     * and where visual lines start and end in multi-column layout.
     */
    private int m_iRowCount;
    /**
     * Zero-based index of the row whose body is being evaluated; event handlers are registered
     * with the datagrid under this index.
     */
    private int m_iteration;

    private boolean m_bDataAvailable;
    private boolean m_bInFirstRow;

    private String m_strHeight;
    private String m_strWidth;
    private String m_strAlign;
    private String m_strValign;
    private String m_strAltStyle;
    private String m_strAltClass;
    private String m_strStyle;
    private String m_strCssClass;
    private Integer m_nColumns;
    /**
     * Flipped at the start of each visual line in even-column layouts so the alternation shifts
     * from line to line.
     */
    private boolean m_switchStyle;

    private Datagrid m_datagrid;
    private DatagridTag m_datagridTag;
    /**
     * Footer properties collected through addFooter during the rows and written once after the
     * last row.
     */
    private ArrayList<String> m_footers;
    /**
     * First focusable control found in the current row; cleared after each row's accessibility
     * script is written.
     */
    private Control m_targetAccessibleControl;

    /**
     * Icon-derived text appended to a single row's accessibility title and then cleared.
     */
    private String m_strRowDataTypeFromIcon;
    private String m_strLockStatusFromIcon;
    private String m_strRowTitle;
    private static final String DEFAULT_COLUMN_ACCESSIBILITY = "object_name";
    /**
     * Data field names whose values make up the accessibility row title; defaults to a single
     * column when none are given.
     */
    private List m_lColumnsForAccessibility;
    //----------------------------------------------------
    // Tag Methods
    //----------------------------------------------------

    public DatagridRowTag() {
        super();

        m_dataProvider = null;
        m_iRowCount = 0;
        m_iteration = 0;

        m_bDataAvailable = false;
        m_bInFirstRow = false;

        m_strHeight = null;
        m_strWidth = null;
        m_strAlign = null;
        m_strValign = null;
        m_strAltStyle = null;
        m_strAltClass = null;
        m_strStyle = null;
        m_strCssClass = null;
        m_nColumns = null;
        m_switchStyle = false;

        m_datagrid = null;
        m_datagridTag = null;
        m_footers = null;
        m_targetAccessibleControl = null;
        m_strRowDataTypeFromIcon = null;
        m_strLockStatusFromIcon = null;
        m_strRowTitle = null;
        m_lColumnsForAccessibility = null;
    }

    /**
     * Clears attribute values and per-render state so the container can reuse this instance.
     */
    public void release() {
        super.release();

        setDataProvider(null);
        m_iRowCount = 0;
        m_iteration = 0;
        m_strHeight = null;
        m_strWidth = null;
        m_strAlign = null;
        m_strValign = null;
        m_strAltStyle = null;
        m_strAltClass = null;
        m_strStyle = null;
        m_strCssClass = null;
        m_nColumns = null;
        m_datagrid = null;
        m_datagridTag = null;
        m_footers = null;
        m_targetAccessibleControl = null;
        m_strRowDataTypeFromIcon = null;
        m_strLockStatusFromIcon = null;
        m_strRowTitle = null;
        m_lColumnsForAccessibility = null;
    }

    //----------------------------------------------------
    // Public Methods
    //----------------------------------------------------

    /**
     * @param strHeight The height to set.
     */
    public void setHeight(String strHeight) {
        m_strHeight = strHeight;
    }

    /**
     * @param strWidth The width to set.
     */
    public void setWidth(String strWidth) {
        m_strWidth = strWidth;
    }

    /**
     * @param strAlign The align to set.
     */
    public void setAlign(String strAlign) {
        m_strAlign = strAlign;
    }

    /**
     * @param strValign The valign to set.
     */
    public void setValign(String strValign) {
        m_strValign = strValign;
    }

    /**
     * @param strAltstyle The altstyle to set.
     */
    public void setAltstyle(String strAltstyle) {
        m_strAltStyle = strAltstyle;
    }

    String getAltstyle() {
        return m_strAltStyle;
    }

    /**
     * @param strAltClass The altclass to set.
     */
    public void setAltclass(String strAltClass) {
        m_strAltClass = strAltClass;
    }

    String getAltclass() {
        return m_strAltClass;
    }

    /**
     * @param strStyle The style to set.
     */
    public void setStyle(String strStyle) {
        m_strStyle = strStyle;
    }

    String getStyle() {
        return m_strStyle;
    }

    /**
     * @param strCssClass The cssclass to set.
     */
    public void setCssclass(String strCssClass) {
        m_strCssClass = strCssClass;
    }

    String getCssclass() {
        return m_strCssClass;
    }

    /**
     * @param strColumns The columns to set.
     */
    public void setColumns(String strColumns) {
        // A value that is not a whole number makes the Integer constructor throw
        // NumberFormatException.
        m_nColumns = new Integer(strColumns);
    }

    /**
     * Per-render state is reset here because the same tag instance may be reused for another
     * datagrid.
     */
    public int doStartTag() throws JspTagException {
        setDataProvider(null);
        m_iRowCount = 0;
        m_iteration = 0;
        m_footers = null;
        m_switchStyle = false;
        m_datagridTag = null;

        // The row draws its data from the nearest enclosing databound tag.
        Tag searchTag = findAncestorWithClass(this, IDataboundControlTag.class);

        if (searchTag != null) {
            IDataboundControlTag databoundTag = (IDataboundControlTag) searchTag;
            setDataProvider(databoundTag.getDataProvider());
            // With an empty result set the body is skipped entirely, so no row container, rows or
            // footers are written.
            m_bDataAvailable = getDataProvider().getResultsCount() != 0;
        }

        if (m_bDataAvailable) {
            m_bInFirstRow = true;
            return EVAL_BODY_BUFFERED;
        } else {
            return Tag.SKIP_BODY;
        }
    }

    public void doInitBody() throws JspTagException {
        // Creates the control for the first row; later rows get their control in doAfterBody.
        Control control = createControl();
        m_datagrid = ((DatagridRow) control).getDatagrid();
        try {
            // The container start goes straight to the enclosing writer, ahead of any buffered row
            // output.
            DatagridTag.renderDataRowContainerStart(bodyContent.getEnclosingWriter(), m_datagrid);
        } catch (IOException ioe) {
            throw new TagException(ioe);
        }

        // The cache spans one body evaluation: it is opened here and closed at the start of
        // doAfterBody.
        hardStartContextCache();
    }

    public int doAfterBody() throws JspTagException {
        //turn off caching before iteration through body
        hardEndContextCache();

        Form form = getForm();
        Control control = getControl();
        int nReturn = Tag.SKIP_BODY;

        try {
            // Renders the row just evaluated before the provider moves on, because its data fields
            // are still those of the current row.
            renderBody(form, control);

            // Advances the provider's cursor; false means the row just written was the last one.
            m_bDataAvailable = getDataProvider().nextRow();
            if (m_bDataAvailable) {
                // A fresh row control for the next pass, so per-row state such as test identity
                // does not carry over.
                createControl();
                doAfterBodyIfEvalAgain();
                nReturn = EVAL_BODY_AGAIN;
            } else {
                // Runs only once, after the final row, so footers follow all data rows.
                doAfterBodyEnd(bodyContent.getEnclosingWriter());
            }

        } catch (IOException ioe) {
            throw new TagException(ioe);
        }
        return nReturn;
    }

    protected void doAfterBodyEnd(Appendable out) throws TagException {
        // Footers gathered during the rows are written first, followed by the footer container
        // start.
        DatagridFooterTag.renderFooters(out, m_footers);
        try {
            DatagridTag.renderFooterContainerStart(out, m_datagrid);
        } catch (IOException e) {
            throw new TagException(e);
        }
    }

    int getIteration() {
        return m_iteration;
    }

    /**
     * The collected list is replaced by whatever DatagridFooterTag.addFooter returns, which can
     * start from null.
     */
    void addFooter(String prop) {
        m_footers = DatagridFooterTag.addFooter(m_footers, prop);
    }

    /**
     * Prepares the next body pass: column numbering restarts for the new row, the iteration index
     * moves on and a new cache is opened.
     */
    protected void doAfterBodyIfEvalAgain() {
        resetColumnIndex();
        m_iteration++;

        hardStartContextCache();
    }

    public int doEndTag() throws JspTagException {
        try {
            renderEnd(getForm(), getControl());
        } catch (IOException ioe) {
            throw new TagException(ioe);
        }
        return EVAL_PAGE;
    }

    //accept columns for accessibility
    public void setColumnsforaccessibility(String columns) {
        // Input is a comma-separated list of data field names, such as "name,title".
        StringTokenizer st = new StringTokenizer(columns, ",");
        m_lColumnsForAccessibility = new ArrayList();
        String columnName = null;
        while (st.hasMoreTokens()) {
            columnName = st.nextToken();
            // Tokens made only of whitespace are skipped.
            if (columnName != null && columnName.trim().length() > 0) {
                m_lColumnsForAccessibility.add(columnName);
            }
        }
        columnName = null;
    }

    public void setRowDataTypeFromIcon(String rowDataTypeFromIcon) {
        m_strRowDataTypeFromIcon = rowDataTypeFromIcon;
    }

    public void setLockStatusFromIcon(String lockStatusFromIcon) {
        m_strLockStatusFromIcon = lockStatusFromIcon;
    }

    //----------------------------------------------------
    // IDatafieldControlHandler Implementation
    //----------------------------------------------------

    /* (non-Javadoc)
      * @see com.seldevia.web.form.TagBase#getControlClass()
      */
    protected Class<? extends Control> getControlClass() {
        return DatagridRow.class;
    }

    protected boolean isDatafieldHandlerClass(Class c) {
        return c.equals(DatagridRowTag.class);
    }

    //----------------------------------------------------
    // ITagBase Implementation
    //----------------------------------------------------

    /* (non-Javadoc)
      * @see com.seldevia.web.form.TagBase#setControlProperties(com.seldevia.web.form.Control)
      */
    protected void setControlProperties(Control control) {
        // Only attributes given on the tag are copied, so unset ones keep the control's own
        // values.
        super.setControlProperties(control);

        DatagridRow row = (DatagridRow) control;
        if (m_strHeight != null) row.setHeight(m_strHeight);
        if (m_strWidth != null) row.setWidth(m_strWidth);
        if (m_strAlign != null) row.setAlign(m_strAlign);
        if (m_strValign != null) row.setVAlign(m_strValign);
        if (m_strAltStyle != null) row.setAltStyle(m_strAltStyle);
        if (m_strAltClass != null) row.setAltClass(m_strAltClass);
        if (m_strStyle != null) row.setCssStyle(m_strStyle);
        if (m_strCssClass != null) row.setCssClass(m_strCssClass);
        if (m_nColumns != null) row.setColumnCount(m_nColumns);
    }

    //----------------------------------------------------
    // NonJsf Implementation
    //----------------------------------------------------

    protected void renderBody(Form form, Control control) throws IOException {
        DatagridRow row = (DatagridRow) control;
        int nColumns = row.getColumnCount();
        // Cleared once the first row is rendered.
        if (m_bInFirstRow) m_bInFirstRow = false;

        StringBuffer buffer = new StringBuffer(128);

        renderRowStart(nColumns, buffer, row);

        // The buffered body holds only this row's output; clearing it keeps the next pass from
        // repeating it.
        String strBody = bodyContent.getString();
        buffer.append(strBody);
        bodyContent.clearBody();

        renderRowEnd(nColumns, buffer);

        // The assembled row goes to the enclosing writer, not the buffer, so it is written in row
        // order.
        bodyContent.getEnclosingWriter().println(buffer.toString());
    }

    /**
     * Requires m_validDataFieldsForTestRecording to be built; initTestIdentity calls
     * initializeValidDataFields first.
     */
    private String getRowArguments() {
        ArgumentList args = new ArgumentList();
        for (String dataField : m_validDataFieldsForTestRecording) {
            args.add(dataField, getDataProvider().getDataField(dataField));
        }

        return ArgumentList.encode(args);
    }

    /**
     * Builds the title from the current row's values of the accessibility columns, then the icon
     * texts, each preceded by a space. With columns "name,type" and values "A" and "B" the title
     * is " A B"; with no matching fields and no icon text it is empty.
     */
    protected void getRowTitleForAccessibility() {
        if (m_lColumnsForAccessibility == null) {
            m_lColumnsForAccessibility = new ArrayList();
            // Stored so later rows reuse the default list.
            m_lColumnsForAccessibility.add(DEFAULT_COLUMN_ACCESSIBILITY);
        }
        Iterator itr = m_lColumnsForAccessibility.iterator();
        String curCol = null;
        StringBuffer tempBuff = new StringBuffer();
        while (itr.hasNext()) {
            curCol = (String) itr.next();
            if (getDataProvider().hasDataField(curCol)) {
                tempBuff.append(" "); //$NON-NLS-1$
                tempBuff.append(getDataProvider().getDataField(curCol));
            }
        }
        if (m_strRowDataTypeFromIcon != null) {
            tempBuff.append(" "); //$NON-NLS-1$
            tempBuff.append(m_strRowDataTypeFromIcon);
            // Cleared so the icon text applies only to this row; it must be set again for the next
            // row.
            m_strRowDataTypeFromIcon = null;
        }
        if (m_strLockStatusFromIcon != null) {
            tempBuff.append(" "); //$NON-NLS-1$
            tempBuff.append(m_strLockStatusFromIcon);
            m_strLockStatusFromIcon = null;
        }

        // renderAccessibilityJs writes nothing when this is empty.
        m_strRowTitle = tempBuff.toString();
    }

    /**
     * Depth-first search of the row's contained controls for the first one that can take focus.
     * The result lives in m_targetAccessibleControl, which must be null on entry; the return value
     * tells whether one was found.
     */
    protected boolean findFirstFocusableControl(Control control) {
        Iterator controlContainer = control.getContainedControls();
        Control containedControl;
        while (controlContainer.hasNext() && m_targetAccessibleControl == null) {
            containedControl = (Control) controlContainer.next();
            if (containedControl.canAcceptFocus()) {
                m_targetAccessibleControl = containedControl;
                break;
            } else {
                if (containedControl.getContainedControls().hasNext()) {
                    // A match found in the recursion is stored in the shared field, and the loop
                    // condition then stops the outer levels too.
                    findFirstFocusableControl(containedControl);
                }
            }
        }
        return (m_targetAccessibleControl != null);
    }

    /**
     * Test identity is set only while a test is being recorded or driven; it encodes the row's
     * values of the valid data fields.
     */
    protected void initTestIdentity(DatagridRow row) {
        initializeValidDataFields();
        if (TestStepRecorder.isRecording() || TestCaseDriver.inService()) {
            String args = getRowArguments();
            row.setTestIdentity(args);
        }
    }

    //----------------------------------------------------
    // Private Methods
    //----------------------------------------------------

    /**
     * @param nColumns
     * @param buffer
     * @param row
     */
    private void renderRowStart(int nColumns, StringBuffer buffer, DatagridRow row) {
        // Test identity is set before any markup, using the current row's data.
        initTestIdentity(row);
        // Zero columns gives one table row per record; otherwise records are packed as cells,
        // nColumns per visual line, each holding its own nested table.
        if (nColumns == 0) {
            buffer.append("<tr"); //$NON-NLS-1$
            applyStyles(row, buffer);
            buffer.append(">"); //$NON-NLS-1$
        } else {
            // Opens a visual line when the count is a multiple of nColumns. With 3 columns,
            // records counted 0 and 3 open a line, and records 1 and 2 join the open one.
            if (m_iRowCount % nColumns == 0) buffer.append("<tr>"); //$NON-NLS-1$

            buffer.append("<td"); //$NON-NLS-1$
            applyStyles(row, buffer);
            buffer.append(">"); //$NON-NLS-1$
            buffer.append("<table border=0 cellspacing=0 cellpadding=0"); //$NON-NLS-1$

            // With valign set, the nested table fills the cell's height so the vertical alignment
            // of its row has room to act.
            if (row.getVAlign() != null) {
                buffer.append(" height=100%><tr"); //$NON-NLS-1$
                buffer.append(" valign="); //$NON-NLS-1$
                buffer.append(row.getVAlign());
                buffer.append('>');
            } else {
                buffer.append("><tr"); //$NON-NLS-1$
                buffer.append(">"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Emits a script that appends the escaped row title to the title of the first element named
     * after the target control.
     */
    protected void renderAccessibilityJs(StringBuffer buffer) {
        if (m_strRowTitle != null && m_strRowTitle.length() > 0) {
            buffer.append("<script type=").append("'text/javascript'>").append("var objActions = ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append("document.getElementsByName(").append('\'').append( //$NON-NLS-1$
                    m_targetAccessibleControl.getCurrentElementName())
                    .append("');").append("if (objActions) {objActions[0].title=");
            buffer.append("objActions[0].title+ ' '+"); //$NON-NLS-1$
            buffer.append("'").append(SafeHTMLString.escapeText(m_strRowTitle)).append(" ';}</script>"); //$NON-NLS-1$
        }
        //reset the member variables accessibilty section
        m_targetAccessibleControl = null;
        // Both fields are cleared whether or not a script was written, so the next row starts its
        // search fresh.
        m_strRowTitle = null;

    }

    /**
     * @param nColumns
     * @param buffer
     */
    private void renderRowEnd(int nColumns, StringBuffer buffer) {
        //check for accessibility
        if (AccessibilityService.isAllAccessibilitiesEnabled() &&
                findFirstFocusableControl(getControl())) {
            // Runs only when all accessibility features are enabled and the row contains a
            // focusable control to carry the title.
            getRowTitleForAccessibility();
            renderAccessibilityJs(buffer);
        }
        // applyStyles has already counted this record, so a multiple of nColumns here means the
        // cell ends its line. With 3 columns the third record leaves the count at 3 and closes the
        // outer row.
        if (nColumns == 0)
            buffer.append("</tr>"); //$NON-NLS-1$
        else if (m_iRowCount % nColumns == 0)
            buffer.append("</tr></table></td></tr>"); //$NON-NLS-1$
        else
            buffer.append("</tr></table></td>"); //$NON-NLS-1$
    }

    /**
     * @param row
     * @param buffer
     */
    protected void applyStyles(DatagridRow row, StringBuffer buffer) {
        // Writes the attributes of the row or cell element and advances the record count.
        // Alternation depends on the count before the increment together with m_switchStyle.
        int nColumns = row.getColumnCount();

        String strStyle, strCssStyle;
        String strAltClass, strCssClass;

        if (row.getAlign() != null) {
            buffer.append(" align="); //$NON-NLS-1$
            buffer.append(row.getAlign());
        }

        if (row.getVAlign() != null) {
            buffer.append(" valign="); //$NON-NLS-1$
            buffer.append(row.getVAlign());
        }

        if (row.getHeight() != null) {
            buffer.append(" height="); //$NON-NLS-1$
            buffer.append(row.getHeight());
        }

        String strDefaultAltClass = DEFAULT_ALT_CLASS;

        // Only for even column counts: with 2 columns, line starts at counts 0, 2, 4 flip the
        // switch, giving a checkerboard rather than whole columns sharing one style.
        if (nColumns != 0 && m_iRowCount % nColumns == 0 && nColumns % 2 == 0)
            m_switchStyle = !m_switchStyle;

        // With the switch off, odd counts (normal branch) use style/cssclass and even counts use
        // altstyle/altclass; with it on, the pairs are swapped.
        if (m_switchStyle) {
            strStyle = row.getAltStyle();
            strCssStyle = row.getCssStyle();
            strAltClass = row.getAltClass();
            strCssClass = row.getCssClass();
        } else {
            strStyle = row.getCssStyle();
            strCssStyle = row.getAltStyle();
            strAltClass = row.getCssClass();
            strCssClass = row.getAltClass();
        }

        // adjust for default
        if (strCssStyle == null) strCssStyle = strStyle;
        // A missing class on one side falls back to the other side's class, and then to
        // DEFAULT_CLASS.
        if (strCssClass == null) {
            strCssClass = strAltClass;
            strDefaultAltClass = DEFAULT_CLASS;
        }

        // Add clientselected style classes for selecting row (if datagrid is configured for row selection)
        StringBuffer sb = new StringBuffer();
        renderRowSelectionClasses(sb, row);
        // The normal branch uses strStyle/strAltClass, the other branch strCssStyle/strCssClass.
        if (isNormalStyle()) {
            if (strStyle != null) {
                buffer.append(" style='"); //$NON-NLS-1$
                buffer.append(strStyle);
                buffer.append('\'');
            }

            String strclass = (strAltClass == null) ? DEFAULT_CLASS : strAltClass;
            strclass = convertCssClass(strclass);
            strclass += sb.toString();
            buffer.append(" class='"); //$NON-NLS-1$
            buffer.append(strclass);
            buffer.append('\'');
        } else {
            if (strCssStyle != null) {
                buffer.append(" style='"); //$NON-NLS-1$
                buffer.append(strCssStyle);
                buffer.append('\'');
            }

            String strclass = (strCssClass == null) ? strDefaultAltClass : strCssClass;
            strclass = convertCssClass(strclass);
            strclass += sb.toString();
            buffer.append(" class='"); //$NON-NLS-1$
            buffer.append(strclass);
            buffer.append('\'');
        }
        // Incremented after the classes are chosen and before renderRowEnd reads it.
        m_iRowCount++;

        String strWidth = row.getWidth();
        if (strWidth != null) {
            buffer.append(" width="); //$NON-NLS-1$
            buffer.append(strWidth);
        }
    }

    /**
     * True for odd record counts; applyStyles calls it before incrementing.
     */
    boolean isNormalStyle() {
        return (m_iRowCount % 2 == 1);
    }

    /**
     * No markup is written at the end tag; rows and footers are all written during doAfterBody.
     */
    protected void renderEnd(Form form, Control control) throws IOException {
    }

    private void renderRowSelectionClasses(StringBuffer s,
                                           DatagridRow row) {
        // Selection behaviour classes are added only when the datagrid has row selection enabled.
        if (m_datagrid.isRowSelectionEnabled()) {
            // Render class for selectable row
            s.append(' ').append(BEHAVIOUR_CLASSES);
        }
    }

    void setDblclickEventHandler(String eventHandlerMethod, ArgumentList args, Control target) {
        // Tagged with the current iteration index so the handler belongs to this row.
        getAncestorDatagridTag().addDblclickEventHandler(eventHandlerMethod, args, target, m_iteration);
    }

    void setSelectEventHandler(String eventHandlerMethod, ArgumentList args, Control target) {
        // Select handlers work only for targets that run at the client; a server-side target
        // throws UnsupportedOperationException.
        if (!target.isRunAtClient())
            throw new UnsupportedOperationException("Server side handling for 'select' event is not supported");
        getAncestorDatagridTag().addSelectEventHandler(eventHandlerMethod, args, target, m_iteration);
    }

    /**
     * Looks up the ancestor once and caches it; doStartTag clears the cache for each render.
     */
    private DatagridTag getAncestorDatagridTag() {
        if (m_datagridTag == null) {
            m_datagridTag = (DatagridTag) findAncestorWithClass(this, DatagridTag.class);
        }
        return m_datagridTag;
    }

    /**
     * The column counter is kept by the ancestor datagrid tag, so cells in this row share it.
     */
    int getNextColumnIndex() {
        return getAncestorDatagridTag().getNextColumnIndex();
    }

    void resetColumnIndex() {
        getAncestorDatagridTag().resetColumnIndex();
    }

    /**
     * Built only once per instance, while recording or driving tests, keeping framework-supplied
     * fields the provider has.
     */
    private void initializeValidDataFields() {
        if ((TestStepRecorder.isRecording() || TestCaseDriver.inService()) &&
                m_validDataFieldsForTestRecording == null) {
            m_validDataFieldsForTestRecording = new ArrayList<String>();

            for (String col : TestFrameworkBootstrapService.getValidDataFields()) {
                if (getDataProvider().hasDataField(col))
                    m_validDataFieldsForTestRecording.add(col);
            }
        }
    }

    /**
     * @return DataProvider
     */
    protected DataProvider getDataProvider() {
        return m_dataProvider;
    }

    /**
     * @param dataProvider The dataProvider to set.
     */
    protected void setDataProvider(DataProvider dataProvider) {
        m_dataProvider = dataProvider;
    }

    /**
     * Ends any context cache that is still started, then conditionally starts a new one.
     */
    protected final void hardStartContextCache() {
        // Any cache still running is ended first, so a new one starts in a known state.
        if (BoundedContextCache.isStarted()) {
            BoundedContextCache.end();
        }
        BoundedContextCache.conditionalStart();
    }

    /**
     * End context cache
     */
    protected final void hardEndContextCache() {
        // Ends the cache only if one is running, so it is safe to call when none was started.
        if (BoundedContextCache.isStarted()) {
            BoundedContextCache.end();
        }
    }
}
