/*
 * Builds a sample tree when the form initialises, then keeps a panel of checkboxes, a text field
 * and dropdowns in step with that tree's display settings. onRender copies the tree's current
 * attributes into the panel controls. onApplyRefresh reads the panel back and writes it onto the
 * tree, including its size, styles, CSS classes and which test event handlers are attached. Every
 * control, the tree included, is looked up by name on each call, so these names must match the
 * controls on the page.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

public class TreeTest extends Form
{
  /**
   * Icon path given to every node that createTestObjects creates.
   */
  private static final String NODE_ICON = "/wdk/theme/documentum/icons/type/t_dm_folder_16.gif";

  public TreeTest()
  {
  }

  public void onInit(ArgumentList args)
  {
    // Called from onInit so the tree already has nodes before onRender first reads its attributes.
    createTestObjects();

 System.out.println("onInit");
  }

  public void onRender() {
	// The superclass render runs first, then each panel control is set from the tree's state as it
	// is now.
	super.onRender();

	Tree t = (Tree)getControl("mytree", Tree.class);

	// Update controls with control attributes
    Checkbox chk = (Checkbox)getControl("enabled", Checkbox.class);
	chk.setValue(t.isEnabled());
    chk = (Checkbox)getControl("visible", Checkbox.class);
	chk.setValue(t.isVisible());
    chk = (Checkbox)getControl("showroot", Checkbox.class);
	chk.setValue(t.showRoot());
    chk = (Checkbox)getControl("showicons", Checkbox.class);
	chk.setValue(t.showIcons());
    chk = (Checkbox)getControl("showlines", Checkbox.class);
	chk.setValue(t.showLines());
    chk = (Checkbox)getControl("cachechildren", Checkbox.class);
	chk.setValue(t.cacheChildren());
    chk = (Checkbox)getControl("accessibility", Checkbox.class);
	// This checkbox reflects the global AccessibilityService setting, not an attribute of the
	// tree.
	chk.setValue(AccessibilityService.isAllAccessibilitiesEnabled());

    chk = (Checkbox)getControl("frameborder", Checkbox.class);
	chk.setValue(t.frameBorder());
    chk = (Checkbox)getControl("multiselect", Checkbox.class);
	chk.setValue(t.getMultiselect());

    Text txt = (Text)getControl("multiselectdepth", Text.class);
	// The depth is shown as decimal text, and onApplyRefresh parses it back with Integer.parseInt.
	txt.setValue(Integer.toString(t.getMultiselectDepth()));

    chk = (Checkbox)getControl("runatclient", Checkbox.class);
	chk.setValue(t.isRunAtClient());

	// Enable/disable other controls that only appply when this one is set/unset
	getControl("frameborder", Checkbox.class).setEnabled(t.getWidth() != null && t.getHeight() != null);
	// The depth field can be edited only while multiselect is on; the frame border checkbox above
	// can be edited only when the tree has both a width and a height.
	getControl("multiselectdepth", Text.class).setEnabled(t.getMultiselect());
  }

  public void onApplyRefresh(Control c, ArgumentList args) throws Exception {
	// Pushes every panel value onto the tree; the next onRender then shows the result and updates
	// which panel controls are enabled.
	System.out.println("...called onApply");

	Tree t = (Tree)getControl("mytree", Tree.class);

	// Set attributes based on page controls
	t.setEnabled(((Checkbox)getControl("enabled")).getValue());
	t.setVisible(((Checkbox)getControl("visible")).getValue());
	t.setShowRoot(((Checkbox)getControl("showroot")).getValue());
	t.setShowIcons(((Checkbox)getControl("showicons")).getValue());
	t.setShowLines(((Checkbox)getControl("showlines")).getValue());
	t.setCacheChildren(((Checkbox)getControl("cachechildren")).getValue());
	// This changes a global setting, so it reaches beyond this tree.
	AccessibilityService.setAllAccessibilitiesEnabled(((Checkbox)getControl("accessibility")).getValue());

	// Turn size dropdown back to a control size
	String size = ((DropDownList)getControl("size", DropDownList.class)).getValue();
	// Maps the size choice to dimensions, e.g. "200by300" gives width "200" and height "300". Any
	// other value clears both, which makes onRender disable the frame border checkbox.
	if (size.equals("200by300")) {
		t.setWidth("200");
		t.setHeight("300");
	}
	else if (size.equals("300by200")) {
		t.setWidth("300");
		t.setHeight("200");
	}
	else {
		t.setWidth(null);
		t.setHeight(null);
	}

	// The frame border value is applied even when the size was cleared; only the checkbox is
	// disabled in that case.
	t.setFrameBorder(((Checkbox)getControl("frameborder")).getValue());
	t.setMultiselect(((Checkbox)getControl("multiselect")).getValue());
	// Text that is empty or not an integer makes parseInt throw NumberFormatException, which
	// leaves the method before the styles, classes, handlers and runatclient below are applied.
	t.setMultiselectDepth(Integer.parseInt(((Text)getControl("multiselectdepth")).getValue()));
	String ns = ((DropDownList)getControl("normalstyle", DropDownList.class)).getValue();
	// The sentinel "none" becomes null, which clears the tree's style instead of setting a style
	// named "none".
	if (!ns.equals("none"))
		t.setNormalStyle(ns);
	else t.setNormalStyle(null);
	String ss = ((DropDownList)getControl("selectedstyle", DropDownList.class)).getValue();
	if (!ss.equals("none"))
		t.setSelectedStyle(ss);
	else t.setSelectedStyle(null);
	String ds = ((DropDownList)getControl("disabledstyle", DropDownList.class)).getValue();
	if (!ds.equals("none"))
		t.setDisabledStyle(ds);
	else t.setDisabledStyle(null);
	String nc = ((DropDownList)getControl("normalclass", DropDownList.class)).getValue();
	// The class dropdowns use "default" as their sentinel, not "none", and it likewise becomes
	// null.
	if (!nc.equals("default"))
		t.setNormalClass(nc);
	else t.setNormalClass(null);
	String sc = ((DropDownList)getControl("selectedclass", DropDownList.class)).getValue();
	if (!sc.equals("default"))
		t.setSelectedClass(sc);
	else t.setSelectedClass(null);
	String dc = ((DropDownList)getControl("disabledclass", DropDownList.class)).getValue();
	if (!dc.equals("default"))
		t.setDisabledClass(dc);
	else t.setDisabledClass(null);

    DropDownList ddl = (DropDownList)getControl("onclick", DropDownList.class);
	// Choosing "test" binds the event to the form method of the given name on this form; any other
	// choice removes the handler. The method names must match onTestClick, onTestExpand and
	// onTestCollapse below.
	if (ddl.getValue().equals("test")) {
		t.setEventHandler("onclick", "onTestClick", this);
	} else {
		t.removeEventHandler("onclick");
	}

    ddl = (DropDownList)getControl("onexpand", DropDownList.class);
	if (ddl.getValue().equals("test")) {
		t.setEventHandler("onexpand", "onTestExpand", this);
	} else {
		t.removeEventHandler("onexpand");
	}

    ddl = (DropDownList)getControl("oncollapse", DropDownList.class);
	if (ddl.getValue().equals("test")) {
		t.setEventHandler("oncollapse", "onTestCollapse", this);
	} else {
		t.removeEventHandler("oncollapse");
	}

	t.setRunAtClient(((Checkbox)getControl("runatclient")).getValue());
  }

  public void onTestClick(Tree t, ArgumentList args) throws Exception {
	// The test handlers only log, which shows when the tree dispatched each event.
	System.out.println("onTestClick");
  }

  public void onTestCollapse(Tree t, ArgumentList args) throws Exception {
	System.out.println("onTestCollapse");
  }

  public void onTestExpand(Tree t, ArgumentList args) throws Exception {
	System.out.println("onTestExpand");
  }

  public void createTestObjects()
  {
	// Builds a fixed hierarchy: an expanded root with four children; an expanded node3 with three
	// subnodes, two of which have children of their own; and subnode3 with 1000 leaves.
	Tree t = (Tree)getControl("mytree", Tree.class);

	// Appended to every node id except the 1000 generated leaves, so those ids are very long.
	String pad = "____________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________";

	TreeNode root = t.createRootNode("root"+pad, null, "Root");  
    root.setNodeState(TreeNode.STATE_EXPANDED);  
    root.setIcon(NODE_ICON);  
    TreeNode node1 = t.createNode("node1"+pad, null, "Node 1", root);
	node1.setIcon(NODE_ICON);
    TreeNode node2 = t.createNode("node2"+pad, null, "Node 2", root);
	node2.setIcon(NODE_ICON);
    TreeNode node3 = t.createNode("node3"+pad, null, "\uff21\uff22\uff23\uff5a", root);
    node3.setNodeState(TreeNode.STATE_EXPANDED);
    node3.setIcon(NODE_ICON);
    TreeNode node4 = t.createNode("node4"+pad, null, "Node 4", root);
	node4.setIcon(NODE_ICON);
    TreeNode node3sub1 = t.createNode("subnode1"+pad, null, "Sub Node 1", node3);
    node3sub1.setNodeState(TreeNode.STATE_EXPANDED);
	node3sub1.setIcon(NODE_ICON);
    TreeNode node3sub2 = t.createNode("subnode2"+pad, null, "Sub Node 2", node3);
	node3sub2.setNodeState(TreeNode.STATE_EXPANDED);
    node3sub2.setIcon(NODE_ICON);
    TreeNode node3sub3 = t.createNode("subnode3"+pad, null, "Sub Node 3 (1,000 children)", node3);
	node3sub3.setIcon(NODE_ICON);
    t.createNode("subsubnode1"+pad, null, "SubSub Node 1", node3sub1).setIcon(NODE_ICON);
    t.createNode("subsubnode2"+pad, null, "SubSub Node 2", node3sub1).setIcon(NODE_ICON);
    TreeNode node3sub2sub3 = t.createNode("subsubnode3"+pad, null, "SubSub Node 3", node3sub2);
    // One disabled leaf, under the second subnode of node3.
    node3sub2sub3.setEnabled(false);
	node3sub2sub3.setIcon(NODE_ICON);
    t.createNode("subsubnode4"+pad, null, "SubSub Node 4", node3sub2).setIcon(NODE_ICON);

	for (int i = 1; i <= 1000; i++) {
      // Leaf ids run from "Node1of1000" to "Node1000of1000" without the pad, with labels such as
      // "Node 1 of 1000".
      t.createNode("Node"+i+"of1000", null, "Node "+i+" of 1000", node3sub3).setIcon(NODE_ICON);
	}
	// Hidden children under node1 and node4: they exist in the tree but are set not visible.
	TreeNode invis1 = t.createNode("invis1"+pad, null, "Invisible 1", node1);
	invis1.setVisible(false);
	invis1.setIcon(NODE_ICON);
	TreeNode invis2 = t.createNode("invis2"+pad, null, "Invisible 2", node4);
	invis2.setVisible(false);
	invis2.setIcon(NODE_ICON);
  }
}
