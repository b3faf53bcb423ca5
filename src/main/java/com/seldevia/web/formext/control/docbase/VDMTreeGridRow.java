package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.DatagridRow;

/**
 * A datagrid row of a VDM tree grid that handles expand and collapse events.
 */
public class VDMTreeGridRow extends DatagridRow {
    /**
     * Event names that the row sends for the plus and minus controls of the tree.
     */
    public static final String EVENT_ONEXPAND = "onexpand";
    public static final String EVENT_ONCOLLAPSE = "oncollapse";

    private String m_strVdmId = null;
    private VDMTreeGrid m_treegrid = null;

    private static final String[] s_strEventNames =
    {
	EVENT_ONEXPAND,
	EVENT_ONCOLLAPSE
    };

    private boolean m_bShowIndent = true;
    private boolean m_bShowPlusMinus = true;
/**
 * Class constructor that sets the event handlers for the collapse and expand events.
 * @see #onCollapse
 * @see #onExpand
 */
public VDMTreeGridRow()
{
      super();
      // The handlers are registered by method name, so renaming onCollapse or onExpand without
      // changing these strings breaks the events.
      setEventHandler(EVENT_ONCOLLAPSE, "onCollapse", this);
      setEventHandler(EVENT_ONEXPAND, "onExpand", this);
}

public String[] getEventNames()
{
  // Adds expand and collapse to the events the base DatagridRow already declares.
  return Util.concatarray(super.getEventNames(), s_strEventNames);
}
/**
 * Controls whether indention is shown or not
 * @param bShow true show indent, false don't show
 */
public void setShowIndent(boolean bShow){
    m_bShowIndent = bShow;
}
/**
 * Returns whether indention is shown or not
 * @return true show indent, false don't show
 */
public boolean getShowIndent(){
    return m_bShowIndent;
}
/**
 * Controls whether plus or minus sign is shown or not
 * @param bShow true show plus, false don't show
 */
public void setShowPlusMinus(boolean bShow)
{
     m_bShowPlusMinus = bShow;
}
/**
 * Returns whether plus/minus is shown or not
 * @return true show plus, false don't show
 */
public boolean getShowPlusMinus(){
     return m_bShowPlusMinus;
}

public void onCollapse(VDMTreeGridRow row, ArgumentList args) {
    // setVdmId and setVDMTreeGrid have to be called before any event arrives. Until then both
    // fields are null and this line throws.
    m_treegrid.getNode(m_strVdmId).collapse();
}

public void onExpand(VDMTreeGridRow row, ArgumentList args) {
    m_treegrid.getNode(m_strVdmId).expand();
}

void setVdmId(String strVdmId) {
    m_strVdmId = strVdmId;
}

public String getVdmId() {
    return m_strVdmId;
}

void setVDMTreeGrid(VDMTreeGrid treeGrid) {
    m_treegrid = treeGrid;
}
}
