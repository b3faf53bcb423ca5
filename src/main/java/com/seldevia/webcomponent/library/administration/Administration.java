/*
 * Renders a list of administration tools read from the component's configuration. onInit reads
 * every configured node into a table result set held in m_oAdminTools, requests the grid and
 * header controls, and binds them. onRender rebinds the same result set each time, so the list
 * stays fixed for the life of the component.
 */
package com.seldevia.webcomponent.library.administration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;
import java.util.Vector;

public class Administration extends Component
{
  public static final String kstrCompName = "administration";
  public static final String kstrNodesTag = "nodes";
  public static final String kstrNodeTag = "node";
  public static final String kstrCompDescTag = "description";
  public static final String kstrCompHandlerTag = "handlerclass";
  public static final String kstrCompIconTag = "icon";
  public static final String kstrCompIdTag = "componentid";
  public static final String kstrCompLabelTag = "label";
  public static final String CONTROL_ADMINISTRATION = "_web_administration";
  public static final String CONTROL_GRID = "_web_administration_grid";
  public static final String CONTROL_HEADER = "_web_administration_header";
  /**
   * Holds one row per configured node, with columns in the order of s_strDefaultAttributes; it is
   * set once, in readConfig.
   */
  private TableResultSet m_oAdminTools = null;

  private static final String[] s_strDefaultAttributes = { "comp_id", "tool_name", "description" };

  public void onInit(ArgumentList oArgs)
  {
    // The jump to a target component runs before the base initialisation.
    jumpToTargetComponent(oArgs);
    super.onInit(oArgs);
    readConfig();
    // The controls are requested with their classes here, before updateControl looks them up by
    // name only.
    getControl(CONTROL_GRID, Datagrid.class);
    getControl(CONTROL_HEADER, Label.class);
    updateControl();
  }

  public void onRender()
  {
    super.onRender();

    updateControl();
  }

  protected void updateControl()
  {
    Label oHeader = (Label)getControl(CONTROL_HEADER);
    oHeader.setLabel(getString("MSG_ADMINPAGE_HEADER"));
    Datagrid oGrid = (Datagrid)getControl(CONTROL_GRID);
    oGrid.getDataProvider().setScrollableResultSet(this.m_oAdminTools);
  }

  private void readConfig()
  {
    IConfigElement oConfig = lookupElement("nodes");
    Iterator oNodes = oConfig.getChildElements("node");

    Vector oRowData = new Vector();
    while (oNodes.hasNext())
    {
      // Each row holds the componentid attribute and the label and description children, in the
      // same order as comp_id, tool_name and description.
      Vector oColumnValue = new Vector(s_strDefaultAttributes.length);
      oConfig = (IConfigElement)oNodes.next();

      String strComponentId = oConfig.getAttributeValue("componentid");

      String strLabel = oConfig.getChildValue("label");

      String strDesc = oConfig.getChildValue("description");

      oColumnValue.add(strComponentId);
      oColumnValue.add(strLabel);
      oColumnValue.add(strDesc);

      oRowData.add(oColumnValue);
    }

    // With no nodes, the result set gets only the column names, so the grid is bound to an empty
    // table rather than to an empty row vector.
    if (oRowData.size() == 0)
      this.m_oAdminTools = new TableResultSet(s_strDefaultAttributes);
    else
      this.m_oAdminTools = new TableResultSet(oRowData, s_strDefaultAttributes);
  }
}
