/*
 * Builds a Datagrid control from JSP tag attributes and writes its HTML. setControlProperties
 * copies only the attributes that were given onto the grid and its data provider. renderStart then
 * clears old rows, binds the data and opens the wrapper markup, and renderEnd closes that markup
 * in reverse order. Callers in the same package register per-row double-click and select handlers
 * and ask for column positions and fixed widths, which this tag gathers until
 * renderDatagridClientModelEnd turns them into inline scripts and form client events. Per-use
 * state lives in instance fields that release resets, and doCatch turns data-binding failures into
 * a non-fatal form error.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.RenderUtils;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.ColumnPanelTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * This class defines the JSP tag for Datagrid
 *
 */
public class DatagridTag extends ControlTag
        implements com.seldevia.web.form.control.databound.IDataboundControlTag, TryCatchFinally
{
  // ---------------------------------------------------------------------
  // private data
  // ---------------------------------------------------------------------

  private String m_strCellSpacing = null;
  private String m_strCellPadding = null;
  private String m_strWidth = null;
  private String m_strHeight = null;
  private String m_strBorderSize = null;
  /**
   * Stays null unless rendertable was given, so setControlProperties leaves the grid's own default
   * in place.
   */
  private Boolean m_bRenderTable = null;
  private String m_strQuery = null;
  private Boolean m_bPaged = null;
  private Integer m_nPageSize = null;
  private String m_strSortColumn = null;
  /**
   * Sort direction and mode are only passed to the data provider together with a sort column; 0
   * and 1 are the values release restores.
   */
  private int m_nSortDir = 0;
  private int m_nSortMode = 1;
  private Boolean m_bPreserveSort = null;
  private Integer m_nRecordCacheCount = null;
  private Boolean m_bRowSelection = null;
  private Boolean m_bFixedHeaders = null;
  /**
   * Null means not yet resolved; setResizableColumnsEnabled fills it once from the service
   * default.
   */
  private Boolean m_resizableColumns = null;
  /**
   * Indexed by row; each element is an Object[3] laid out by the EVENT_* constants, or null for
   * rows with no handler.
   */
  private java.util.List<Object[]> m_dblclickEvents;
  /**
   * Indexed by row; holds the select arguments of each row, with null for rows that supplied none.
   */
  private java.util.List<ArgumentList> m_selectEventArgs;
  /**
   * Set once any row has supplied a non-empty select argument list, so the per-row argument script
   * is only written when it carries data.
   */
  private boolean m_hasNonEmptySelectArgs = false;
  /**
   * Client handler name taken from the first select registration; it is attached once to the whole
   * grid.
   */
  private String m_clientSelectEventHandler;

  /**
   * Resolved once when the class loads: the theme contract maps the style name when a contract
   * exists, otherwise the raw name is used.
   */
  private static final String DEFAULT_CLASS = (EnvironmentService.getEnvironment().
      getThemeContract() != null) ? EnvironmentService.getEnvironment().
      getThemeContract().mapCssClass("defaultDatagridStyle") : "defaultDatagridStyle";

  private static final String DATAGRID_DESKTOPUI_CLASS = "datagridDesktopUI";

  /**
   * Keyed by logical cell position within a row; filled lazily by initWidthsInfo from the grid's
   * fixed column widths.
   */
  private Map<Integer, WidthInfo> m_headerColumnInfo;
  private Map<Integer, WidthInfo> m_bodyColumnInfo;
  private Map<Integer, WidthInfo> m_footerColumnInfo;


  /**
   * Returned by the width getters when no width applies to a cell.
   */
  final static int VALUE_NOT_SET = -1;

  // ---------------------------------------------------------------------
  // attribute setters
  // ---------------------------------------------------------------------

  @Override
  public void release()
  {
    // Every per-use field goes back to its declared default, so a pooled tag instance starts clean
    // on reuse.
    super.release();
    m_strCellSpacing = null;
    m_strCellPadding = null;
    m_strWidth = null;
    m_strHeight = null;
    m_strBorderSize = null;
    m_strQuery = null;
    m_bPaged = null;
    m_nPageSize = null;
    m_strSortColumn = null;
    // Sort mode and direction are primitives, so they are reset to 1 and 0 instead of null.
    m_nSortMode = 1;
    m_nSortDir = 0;
    m_bPreserveSort = null;
    m_nRecordCacheCount = null;
    m_bRenderTable = null;
    m_dblclickEvents = null;
    m_selectEventArgs = null;
    m_hasNonEmptySelectArgs = false;
    m_clientSelectEventHandler = null;
    m_bRowSelection = null;
    m_bFixedHeaders = null;
    m_resizableColumns = null;

    m_headerColumnInfo = null;
    m_bodyColumnInfo = null;
    m_footerColumnInfo = null;
    m_columnIndex = null;
  }

  public void setCellspacing(String strCellSpacing)
  {
    m_strCellSpacing = strCellSpacing;
  }

  public void setCellpadding(String strCellPadding)
  {
    m_strCellPadding = strCellPadding;
  }

  public void setWidth(String str)
  {
    m_strWidth = str;
  }

  public void setHeight(String str)
  {
    m_strHeight = str;
  }

  public void setBordersize(String strBorderSize)
  {
    m_strBorderSize = strBorderSize;
  }

  /**
   * if rendertable attribute is set to true, table related tags such as <table>
   * are rendered for a particular datagrid.  if rendertable attribute is
   * set to false, these tags are not rendered.
   */
  public void setRendertable(String str)
  {
    // Boolean.valueOf yields true only for "true" in any case; any other text, including null,
    // gives false.
    m_bRenderTable = Boolean.valueOf(str);
  }

  /**
   * The query to be used by the data provider.
   */
  public void setQuery(String str)
  {
    m_strQuery = str;
  }

  /**
   * Value which indicates whether the control is paged
   */
  public void setPaged(String str)
  {
    m_bPaged = Boolean.valueOf(str);
  }

  /**
   * Pagesize value
   */
  public void setPagesize(String str)
  {
    // A non-numeric pagesize throws NumberFormatException at attribute-setting time.
    m_nPageSize = new Integer(str);
  }

  /**
   * Column id that will sort the records
   */
  public void setSortcolumn(String str)
  {
    m_strSortColumn = str;
  }

  /**
   * The sort mode being used.
   */
  public void setSortmode(String str)
  {
    // Parsed eagerly, so a non-numeric value fails here rather than at sort time.
    m_nSortMode = Integer.parseInt(str);
  }

  /**
   * The sort order being used
   */
  public void setSortdir(String str)
  {
    m_nSortDir = Integer.parseInt(str);
  }

  /**
   * Allow the data provider to keep track of how the data is sorted
   */
  public void setPreservesort(String str)
  {
    m_bPreserveSort = Boolean.valueOf(str);
  }

  /**
   * Do we support row selection?
   */
  public void setRowselection(String str)
  {
    m_bRowSelection = Boolean.valueOf(str);
  }

  /**
   * How many records to cache
   */
  public void setRecordcachecount(String str)
  {
    m_nRecordCacheCount = new Integer(str);
  }

  /**
   * Do we support fixed headers viewing?
   */
  public void setFixedheaders(String str)
  {
    m_bFixedHeaders = Boolean.valueOf(str);
  }

  protected Class<? extends Control> getControlClass()
  {
    return Datagrid.class;
  }

  protected void setControlProperties(Control control)
  {
    // Each check below skips a null field, so only attributes actually written in the page
    // override what the control already holds.
    super.setControlProperties(control);
    Datagrid grid = (Datagrid) control;
    if (m_strCellSpacing != null)
      grid.setCellSpacing(m_strCellSpacing);
    if (m_strCellPadding != null)
      grid.setCellPadding(m_strCellPadding);
    if (m_strWidth != null)
      grid.setWidth(m_strWidth);
    if (m_strHeight != null)
      grid.setHeight(m_strHeight);
    if (m_strBorderSize != null)
      grid.setBorderSize(m_strBorderSize);
    if (m_bRenderTable != null)
      grid.setRenderTable(m_bRenderTable);
    // data provider stuff
    if (m_strQuery != null)
      grid.getDataProvider().setQuery(m_strQuery);
    if (m_bPaged != null)
      grid.getDataProvider().setPaged(m_bPaged);
    if (m_nPageSize != null)
      grid.getDataProvider().setPageSize(m_nPageSize);
    // The sort is applied only when a column was named, using the direction and mode parsed
    // earlier, or their defaults 0 and 1.
    if (m_strSortColumn != null)
      grid.getDataProvider().sort(m_strSortColumn, m_nSortDir, m_nSortMode);
    if (m_bPreserveSort != null)
      grid.getDataProvider().setPreserveSort(m_bPreserveSort);
    if (m_nRecordCacheCount != null)
      grid.getDataProvider().setCacheSize(m_nRecordCacheCount);

    DatagridDesktopUIService service = DatagridDesktopUIService.getInstance();

    // Row selection needs both the attribute and the service default; with rowselection="true" but
    // the service default off, selection stays disabled.
    if (m_bRowSelection != null)
    {
      // Records that the page chose explicitly, which lets the client-model render methods skip
      // the wrapper div when the choice was "off".
      grid.setRowSelectionSpecifiedOnControl(true);
      grid.setRowSelectionEnabled(m_bRowSelection && service.isDefaultSelectableRowsEnabled());
    }
    if (m_bFixedHeaders != null)
    {
      // Also sets row selection to the service default, which replaces the value from rowselection
      // when both attributes are given.
      grid.setFixedHeadersEnabled(m_bFixedHeaders && service.isDefaultFixedHeadersEnabled());
      grid.setRowSelectionEnabled(service.isDefaultSelectableRowsEnabled());
    }
  }

  // ---------------------------------------------------------------------

  public DataProvider getDataProvider()
  {
    // Casting to IDataboundControl lets any databound control expose its provider through this
    // tag.
    return ((IDataboundControl) getControl()).getDataProvider();
  }

  protected void renderStart(JspWriter out) throws IOException
  {
    Datagrid grid = (Datagrid) getControl();
    // Rows and sort links from an earlier render are removed before binding, so a re-render does
    // not add to stale entries.
    grid.removeDatagridRows();
    grid.removeDataSortLinks();

    try
    {
      grid.getDataProvider().initBind();
    } catch (DataBoundException e)
    {
      // Wrapping marks the failure as a binding problem, which doCatch reports as a non-fatal
      // query error instead of propagating.
      throw new InitDataBindingException(e);
    }

    // The client-model wrapper opens before the table so that the table sits inside it; renderEnd
    // closes them in the opposite order.
    renderDatagridClientModelStart(out, grid);

    if (grid.isRenderTable())
    {
      renderTableStart(out, grid);
    }
  }

  /**
   * Render <table> tag.  Can be overriden by subclasses that want to replace
   * this with custom code.
   */
  protected void renderTableStart(Appendable out, Datagrid grid) throws IOException
  {
    renderTableStart0(out, grid);
  }

  /**
   * Static so the container helpers can reopen a table with the same attributes after each header,
   * data or footer split.
   */
  private static void renderTableStart0(Appendable out, Datagrid grid) throws IOException
  {
    out.append("<table");
    out.append(" border='").append(grid.getBorderSize()).append('\'');
    // With fixed headers the table fills its container at 100% width and gets no height, because
    // the outer div carries the width and height.
    if (grid.isFixedHeadersEnabled())
    {
      out.append(" width='100%'");
    } else
    {
      if (grid.getWidth() != null)
        out.append(" width='").append(grid.getWidth()).append('\'');
      if (grid.getHeight() != null)
        out.append(" height='").append(grid.getHeight()).append('\'');
    }
    if (grid.getCellSpacing() != null)
      out.append(" cellspacing='").append(grid.getCellSpacing()).append('\'');
    if (grid.getCellPadding() != null)
      out.append(" cellpadding='").append(grid.getCellPadding()).append('\'');
    // Falls back to the theme-mapped default class when the grid has none.
    if (grid.getCssClass() != null)
      out.append(" class='").append(grid.getCssClass()).append('\'');
    else
      out.append(" class='").append(DEFAULT_CLASS).append('\'');

    if (grid.getCssStyle() != null)
      out.append(" style='").append(grid.getCssStyle()).append('\'');
    out.append('>');
  }

  protected void renderEnd(JspWriter out) throws IOException, JspTagException
  {
    Datagrid grid = (Datagrid) getControl();
    if (grid.isRenderTable())
    {
      renderTableEnd(out, grid);
    }
    // Runs after the table is closed, matching the nesting opened in renderStart.
    renderDatagridClientModelEnd(out, grid);
  }

  /**
   * Resolves the flag once per tag use; when the service enables resizing, the grid is told once
   * and later calls just return the cached value.
   */
  boolean setResizableColumnsEnabled()
  {
    if (m_resizableColumns == null)
    {
      m_resizableColumns = Boolean.valueOf(DatagridDesktopUIService.getInstance().isDefaultResizableColumnsEnabled());
      if (m_resizableColumns.booleanValue())
        ((Datagrid) getControl()).setResizableColumnsEnabled();
    }
    return m_resizableColumns.booleanValue();
  }

  /**
   * Returns the name of the generated registration function, or null when no row has a
   * double-click handler so the caller can skip it.
   */
  private String renderDblclickHandlers(Appendable out) throws IOException
  {
    if (m_dblclickEvents == null || m_dblclickEvents.isEmpty())
      return null;
    Datagrid datagrid = (Datagrid) getControl();
    String fname = datagrid.getFunctionName() + "_registerDblclickHandlers";
    String id = getDatagridDomId(datagrid);
    out.append("<script type='text/javascript'>");
    out.append("function ").append(fname).append("() {");
    out.append("var dg = wdk.dom.get('").append(id).append("').datagrid;");
    out.append("var s = function(idx,fun) {dg.getItemNode(idx).m_defaultAction = fun};");
    out.append("var f;");
    // The counter also advances for null entries, so i always equals the row index the handler was
    // registered under.
    int i = 0;
    Iterator it = m_dblclickEvents.iterator();
    while (it.hasNext())
    {
      Object[] entry = (Object[]) it.next();
      // Null entries are gaps left by lazyListAdd for rows with no handler.
      if (entry != null)
      {
        ArgumentList args = (ArgumentList) entry[EVENT_ARGS];
        String method = (String) entry[EVENT_HANDLER_NAME];
        Control ctrl = (Control) entry[EVENT_CONTROL];
        out.append("f = function(obj) {");
        // Client-side controls get a direct script call, while others get a call that posts the
        // event back to the server.
        if (ctrl.isRunAtClient())
        {
          RenderUtils.renderClientEventCall(out, method, args, ctrl, false);
        } else
        {
          RenderUtils.renderServerEventCall(out, method, args, ctrl);
        }
        out.append("};s(");
        out.append(String.valueOf(i)).append(",f);");
      }
      i++;
    }
    out.append("}</script>");
    return fname;
  }

  /**
   * Writes nothing and returns null unless a select handler was registered.
   */
  private String renderSelectHandlers(Appendable out) throws IOException
  {
    if (m_clientSelectEventHandler == null || m_clientSelectEventHandler.length() <= 0)
      return null;
    Datagrid datagrid = (Datagrid) getControl();
    String fname = datagrid.getFunctionName() + "_registerSelectHandlers";
    String id = getDatagridDomId(datagrid);
    out.append("<script type='text/javascript'>");
    out.append("function ").append(fname).append("() {");
    out.append("var dg = wdk.dom.get('").append(id).append("').datagrid;");
    out.append("dg.addEventListener('select',").append(m_clientSelectEventHandler).append(");");
    // Per-row arguments are written only when some row had a non-empty list; they are stored under
    // the 'select' key of each item's action-argument map.
    if (m_hasNonEmptySelectArgs)
    {
      out.append("var s = function(idx,args) {if (!dg.getItemNode(idx).m_actionArgs){dg.getItemNode(idx).m_actionArgs = {}}dg.getItemNode(idx).m_actionArgs['select'] = args};");
      out.append("var a;");
      int i = 0;
      Iterator it = m_selectEventArgs.iterator();
      while (it.hasNext())
      {
        ArgumentList args = (ArgumentList) it.next();
        if (args != null)
        {
          out.append("a=");
          renderArgsAsJSArray(out, args);
          out.append(";s(").append(String.valueOf(i)).append(",a);");
        }
        i++;
      }
    }
    out.append("}</script>");
    return fname;
  }

  /**
   * Writes only the values, in the list's name order, each escaped as a script string; for example
   * a=1, b=x becomes ["1","x"].
   */
  private void renderArgsAsJSArray(Appendable out, ArgumentList args) throws IOException
  {
    out.append("[");
    Iterator nit = args.nameIterator();
    while (nit.hasNext())
    {
      String aval = args.get((String) nit.next());
      out.append('"').append(SafeHTMLString.escapeScriptLiteral(aval)).append('"');
      if (nit.hasNext())
        out.append(',');
    }
    out.append("]");
  }

  /**
   * Render </table>. Can be overriden by subclasses that want to replace
   * this with custom code.
   */
  protected void renderTableEnd(Appendable out, Datagrid grid) throws IOException
  {
    out.append("</table>");
  }

  /**
   * Skipped when row selection was explicitly set to off; renderDatagridClientModelEnd makes the
   * same check, so the open and close tags stay balanced.
   */
  protected void renderDatagridClientModelStart(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isRowSelectionSpecfiedOnControl() && !grid.isRowSelectionEnabled())
      return;
    out.append("<div id='").append(getDatagridDomId(grid)).append("' name='")
        .append(getDatagridDomId(grid)).append("' class='").append(DATAGRID_DESKTOPUI_CLASS);

    // Fixed headers hide the wrapper and clip its overflow, and copy the grid size onto the div
    // instead of the table.
    if (grid.isFixedHeadersEnabled())
    {
      out.append("' ").append("style='position:relative;visibility:hidden;overflow:hidden;");
      if (grid.getWidth() != null && grid.getWidth().length() > 0)
        out.append(";width:").append(grid.getWidth());
      if (grid.getHeight() != null && grid.getHeight().length() > 0)
        out.append(";height:").append(grid.getHeight());
    }
    out.append("'>\n ");
    // Two hidden extent markers placed ahead of the content for column resizing.
    out.append("<div style='display:none' class='colResizerExtent dmfResizerExtentL'></div>");
    out.append("<div style='display:none' class='colResizerExtent dmfResizerExtentR'></div>");

    // The hidden inputs and the header container are written only when fixed headers are enabled.
    renderDataRowScrollPosition(out, grid);
    renderColumnWidths(out, grid);
    renderHeaderRowContainerStart(out, grid);
  }

  /**
   * Stores the data area's horizontal and vertical scroll offsets in hidden fields named by the
   * grid, so they can be posted back and restored.
   */
  private void renderDataRowScrollPosition(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isFixedHeadersEnabled())
    {
      String scroll;
      scroll = grid.getDataScrollLeftElementName();
      out.append("<input type='hidden' id='").append(scroll).append("' name='")
          .append(scroll).append("' value='").append(String.valueOf(grid.getDataScrollLeft()))
          .append("'/>");
      scroll = grid.getDataScrollTopElementName();
      out.append("<input type='hidden' id='").append(scroll).append("' name='")
          .append(scroll).append("' value='").append(String.valueOf(grid.getDataScrollTop()))
          .append("'/>");
    }
  }

  /**
   * Posts the grid's fixed column widths string back through a hidden field.
   */
  private void renderColumnWidths(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isFixedHeadersEnabled())
    {
      String scroll = grid.getColumnWidthsElementName();
      out.append("<input type='hidden' id='").append(scroll).append("' name='")
          .append(scroll).append("' value='").append(String.valueOf(grid.getFixedColumnWidthsString()))
          .append("'/>");
    }
  }

  /**
   * Opens the header container; renderDataRowContainerStart later closes both it and the header
   * table.
   */
  private void renderHeaderRowContainerStart(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isFixedHeadersEnabled())
    {
      out.append("<div id='").append(getDatagridDomId(grid)).append("_header' ")
          .append("class='").append(DATAGRID_DESKTOPUI_CLASS).append("Header' ")
          .append("style='position:absolute;overflow:hidden;width:100%;left:0px;top:0px;'>");
    }
  }

  /**
   * Moves from the header section to the scrollable data section by closing the current table and
   * div, then opening a new div and a table with the same attributes.
   */
  static void renderDataRowContainerStart(Appendable out, Datagrid grid)
      throws IOException
  {
    if (grid.isFixedHeadersEnabled())
    {
      out.append("</table></div>");
      out.append("<div id='").append(getDatagridDomId(grid)).append("_data' ")
          .append("class='").append(DATAGRID_DESKTOPUI_CLASS).append("Data' ")
          .append("style='position:absolute;overflow:auto;width:100%;left:0px'>");
      renderTableStart0(out, grid);
    }
  }


  /**
   * Same split as the data container, but the footer div is pinned to the bottom and does not
   * scroll.
   */
  static void renderFooterContainerStart(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isFixedHeadersEnabled())
    {
      out.append("</table></div>");
      out.append("<div id='").append(getDatagridDomId(grid)).append("_footer' ")
          .append("class='").append(DATAGRID_DESKTOPUI_CLASS).append("Footer' ")
          .append("style='position:absolute;overflow:hidden;width:100%;left:0px;bottom:0px;'>");
      renderTableStart0(out, grid);
    }
  }

  protected void renderDatagridClientModelEnd(Appendable out, Datagrid grid) throws IOException
  {
    if (grid.isRowSelectionSpecfiedOnControl() && !grid.isRowSelectionEnabled())
      return;
    // The extra close matches the last section container opened under fixed headers.
    if (grid.isFixedHeadersEnabled())
    {
      out.append("</div>"); // </div> closes DESKTOPUI_DATA div
    }
    out.append("\n</div>"); // </div> closes DESKTOPUI div
    // The client script and the createDataGrid event are needed only when selection or fixed
    // headers are active.
    if (grid.isRowSelectionEnabled() || grid.isFixedHeadersEnabled())
    {
      String dblfname = renderDblclickHandlers(out);
      String selfname = renderSelectHandlers(out);
      out.append("<script type=\"text/javascript\" src=\"");
      out.append(Form.makeUrl(pageContext.getRequest(), "/wdk/include/datagrid.js"));
      out.append("\"></script>");
      String id = getDatagridDomId(grid);
      ArgumentList args = new ArgumentList();
      args.add("dataGridId", id);
      // When both registration functions exist, each is added under the postProcess name.
      if (dblfname != null)
        args.add("postProcess", dblfname);
      if (selfname != null)
        args.add("postProcess", selfname);
      getForm().setClientEvent("createDataGrid", args);
      // The grid's test id is sent to the client only while test steps are being recorded.
      if (TestStepRecorder.isRecording())
      {
        args = new ArgumentList();
        args.add("dataGridId", id);
        args.add("testId", "" + grid.getTestId());
        getForm().setClientEvent("setTestId", args);
      }
    }
  }

  /**
   * The grid's element name serves as the DOM id and name of the wrapper div, and as the prefix of
   * the section ids.
   */
  private static String getDatagridDomId(Datagrid grid)
  {
    return grid.getElementName();
  }

  public void doCatch(Throwable t) throws Throwable
  {
    /*
    t can be TagException(if an unexpected exception occurs) or InitDataBindingException.
    Any other t is propagated.
    */
    if (t instanceof TagException)
      t = ((TagException) t).getException();
    // t is the unwrapped cause from here on, so a TagException around a binding failure is also
    // reported.
    String msg = t.getMessage();
    // A binding failure with a message is reported as a non-fatal form error; every other
    // throwable, including a binding failure with a null message, is rethrown.
    if (t instanceof InitDataBindingException && msg != null)
    {
      try
      {
        NlsResourceBundle nlb = new NlsResourceBundle(
            "com.seldevia.web.form.control.databound.DatagridNlsProp");

        // Uses the MSG_QUERY_ERROR key from the datagrid bundle and passes the exception along.
        ErrorMessageService.getService().setNonFatalError(nlb,
            "MSG_QUERY_ERROR", getForm(), null, (Exception) t);
      } catch (RuntimeException re)
      {
        // failures while reporting the error are ignored
      }
    } else
      throw t;
  }

  /**
   * No cleanup is needed here; per-use state is reset in release.
   */
  public void doFinally()
  {
  }


  //----------------------------------------------------------------------
  // Datagrid events
  //----------------------------------------------------------------------

  static final int EVENT_HANDLER_NAME = 0;
  /**
   * Slot positions inside each Object[3] double-click entry.
   */
  static final int EVENT_ARGS = 1;
  static final int EVENT_CONTROL = 2;

  void addDblclickEventHandler(String method, ArgumentList args, Control ctrl, int rowIndex)
  {
    Object[] entry = new Object[3];
    entry[EVENT_HANDLER_NAME] = method;
    // The arguments are stored in a new ArgumentList built from the caller's list before being
    // kept for the row.
    entry[EVENT_ARGS] = new ArgumentList(args);
    entry[EVENT_CONTROL] = ctrl;
    // The entry is stored at the row index, so renderDblclickHandlers can map it back to item node
    // rowIndex.
    m_dblclickEvents = lazyListAdd(m_dblclickEvents, rowIndex, entry);
  }

  void addSelectEventHandler(String method, ArgumentList args, Control ctrl, int rowIndex)
  {
    // Only the first registration picks the client handler; handler methods passed in later calls
    // are ignored.
    if (m_clientSelectEventHandler == null)
      m_clientSelectEventHandler = ctrl.getEventHandlerMethod(method);

    m_hasNonEmptySelectArgs |= (args != null && !args.isEmpty());

    // Null args leave the list unchanged, so only rows with arguments get an entry.
    m_selectEventArgs = lazyListAdd(m_selectEventArgs, rowIndex, args);
  }

  /**
   * Appends to the specified list(created if needed) to the correct index position.
   * If <code>item</code> is <code>null</code>, returns <code>list</code>;
   * otherwise, returns the list containing the new item.
   *
   * @param list  the list to add to, may be <code>null</code>
   * @param index the index into the list, not negative
   * @param item  the item to add
   */

  static <T> List<T> lazyListAdd(List<T> list, int index, T item)
  {
    // Returning early keeps a null list null when nothing is added, which the render methods read
    // as "no handlers".
    if (item == null)
      return list;
    if (list == null)
      list = new ArrayList<T>();
    //fill in holes, may be not efficient, but row indices shouldn't be very large
    if (list.size() < index)
    {
      for (int k = 0; k < index; k++)
        list.add(null);
    }
    // When index is below the size, the item is inserted and the later entries move up by one.
    list.add(index, item);
    return list;
  }

  /**
   * Logical header cell position within a table row, indices into mapping from control data
   * column ID to pixel width.
   */
  int getNextHeaderIndex()
  {
    // Post-increment returns the current position and then advances it: three header cells get 0,
    // 1 and 2.
    return getNextIndex(HEADER_COUNT_KEY)[0]++;
  }

  /**
   * Logical column position within a table row, indices into mapping from control data
   * column ID to pixel width.
   */
  int getNextColumnIndex()
  {
    return getNextIndex(COLUMN_COUNT_KEY)[0]++;
  }

  /**
   * Only the column counter is reset; the header counter keeps counting until release clears
   * m_columnIndex.
   */
  void resetColumnIndex()
  {
    getNextIndex(COLUMN_COUNT_KEY)[0] = 0;
  }

  private static final int HEADER_COUNT_KEY = 0;
  private static final int COLUMN_COUNT_KEY = 1;

  /**
   * Counters are kept as int[1] boxes inside an Object[2], so callers can increment them in place;
   * i must be 0 or 1.
   */
  private int[] getNextIndex(int i)
  {
    if (m_columnIndex == null)
      m_columnIndex = new Object[2]; //assume 2
    int[] idx = (int[]) m_columnIndex[i];
    if (idx == null)
    {
      idx = new int[1];
      m_columnIndex[i] = idx;
    }
    return idx;
  }

  /**
   * Lazily created and cleared by release, so counting restarts with each tag use.
   */
  private Object[] m_columnIndex;

  /**
   * Returns width in pixels for current table cell from col and current logical
   * position within tr; if no mapping, or mapping is empty, return -1.
   */
  int getHeaderColumnWidth(String col, int currentHeaderIndex)
  {
    initWidthsInfo();
    WidthInfo info = (WidthInfo) m_headerColumnInfo.get(Integer.valueOf(currentHeaderIndex));
    // A width is returned only if the WidthInfo at this position belongs to the same column id;
    // otherwise the cell gets VALUE_NOT_SET.
    return info != null && info.getColumnId().equals(col) ? info.getHeaderColumnWidth() : VALUE_NOT_SET;
  }

  /**
   * Returns width in pixels for current table cell from col and current logical
   * position within tr; if no mapping, or mapping is empty, return -1.
   */
  int getBodyColumnWidth(String col, int currentColumnIndex)
  {
    initWidthsInfo();

    WidthInfo info = (WidthInfo) m_bodyColumnInfo.get(Integer.valueOf(currentColumnIndex));
    return info != null && info.getColumnId().equals(col) ? info.getBodyColumnWidth() : VALUE_NOT_SET;

  }

  /**
   * Returns width in pixels for current table cell from col and current logical
   * position within tr; if no mapping, or mapping is empty, return -1.
   */
  int getFooterColumnWidth(String col, int currentColumnIndex)
  {
    initWidthsInfo();

    WidthInfo info = (WidthInfo) m_footerColumnInfo.get(Integer.valueOf(currentColumnIndex));
    return info != null && info.getColumnId().equals(col) ? info.getFooterColumnWidth() : VALUE_NOT_SET;
  }

  /**
   * Prefers the current field of the nearest enclosing cell template; otherwise uses the nearest
   * column panel's column name, or null if neither encloses t.
   */
  String findColumnName(Tag t)
  {
    String name = null;
    CellTemplateTag cell = (CellTemplateTag) findAncestorWithClass(t, CellTemplateTag.class);
    if (cell != null)
      name = cell.getCurrentField();
    else
    {
      ColumnPanelTag col = (ColumnPanelTag) findAncestorWithClass(t, ColumnPanelTag.class);
      if (col != null)
        name = col.getColumnname();
    }
    return name;
  }

  private void initWidthsInfo()
  {
    // Builds the maps only once per tag use; release clears them so they are rebuilt for the next
    // use.
    if (m_headerColumnInfo != null)
      return;

    // create widths mapping
    m_headerColumnInfo = new HashMap<Integer, WidthInfo>();
    m_bodyColumnInfo = new HashMap<Integer, WidthInfo>();
    m_footerColumnInfo = new HashMap<Integer, WidthInfo>();

    for (Object o : ((Datagrid) getControl()).getFixedColumnWidths().entrySet())
      new WidthInfo((Map.Entry) o);

  }

  /**
   * Parses one column's fixed-width entry: slot 0 holds the overall width, and slots 1 to 3 hold
   * the header, body and footer amounts that are subtracted from it.
   */
  private class WidthInfo
  {
    private ArrayList<Object> m_data = new ArrayList<Object>(4);
    private String m_columnId;

    private static final int WIDTH = 0;
    private static final int HEADER = 1;
    private static final int BODY = 2;
    private static final int FOOTER = 3;

    public WidthInfo(Map.Entry<String, String> entry)
    {
      m_columnId = entry.getKey();

      String value = entry.getValue();
      // For example "120,10/0,10/0,0/0" gives width 120, header 10, body 10 and footer 0, and
      // places this column at position 0 in all three maps.
      String[] numbers = StringUtil.split(value, ",");

      for (int i = 0; i < numbers.length; i++)
      {
        String nums = numbers[i];
        // In a "a/b" piece, a is stored as the slot amount and b is the position under which this
        // object is registered for that slot's section.
        if (nums.indexOf('/') > -1)
        {
          String[] singles = StringUtil.split(nums, "/");

          m_data.add(Integer.parseInt(singles[HEADER - 1]));
          addColumnInfo(i, Integer.parseInt(singles[BODY - 1]));
        } else if ("".equals(nums))
          m_data.add(null);
        else
          m_data.add(Integer.parseInt(nums));
      }
    }

    /**
     * i is the slot index and must be 1, 2 or 3; a "/" piece in slot 0 throws
     * IllegalStateException.
     */
    void addColumnInfo(int i, Integer infoType)
    {
      switch (i)
      {
        case HEADER:
          m_headerColumnInfo.put(infoType, this);
          break;
        case BODY:
          m_bodyColumnInfo.put(infoType, this);
          break;
        case FOOTER:
          m_footerColumnInfo.put(infoType, this);
          break;
        default:
          throw new IllegalStateException("invalide column type: " + i);
      }
    }

    String getColumnId()
    {
      return m_columnId;
    }

    int getHeaderColumnWidth()
    {
      return getWidth(HEADER);
    }

    int getBodyColumnWidth()
    {
      return getWidth(BODY);
    }

    int getFooterColumnWidth()
    {
      return getWidth(FOOTER);
    }

    /**
     * Subtracts the section amount from the overall width and floors the result at 0: 120 with 10
     * gives 110, and 5 with 10 gives 0. The requested slot must exist in m_data.
     */
    private int getWidth(int type)
    {
      int cols = (Integer) m_data.get(WIDTH);
      Integer fixed = (Integer) m_data.get(type);
      return Math.max(0, fixed != null ? cols - fixed : cols);
    }

  }

  /**
   * Marks failures raised by data-provider initialisation in renderStart, so doCatch can tell them
   * apart from other errors.
   */
  protected static class InitDataBindingException extends DataBoundException
  {
    public InitDataBindingException(String message)
    {
      super(message);
    }

    public InitDataBindingException(String message,
                                    Throwable t)
    {
      super(message, t);
    }

    public InitDataBindingException(Throwable t)
    {
      super(t);
    }
  }


}
