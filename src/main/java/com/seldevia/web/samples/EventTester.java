/*
 * Counts and logs a form's lifecycle and control events so they can be watched on screen. Every
 * handler bumps its own counter and then calls updateLabels, which appends a line to the console
 * text area and rewrites all the count labels. onInit registers a custom event and builds three
 * identical trees. onRender binds a fresh repository session to the list, drop-down and grid data
 * providers, and onRenderEnd releases it, so those two calls come in pairs.
 */
package com.seldevia.web.samples;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.DataListBox;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class EventTester extends Form
{
	/**
	 * Holds the session taken in onRender until onRenderEnd hands it back to the session manager.
	 */
	private IDfSession m_dfSession = null;
	private int initEventCount = 0;
	private int renderEventCount = 0;
	private int renderEndEventCount = 0;
	/**
	 * Static, so this count is shared by every EventTester instance instead of starting at zero
	 * for each new one; the same holds for returnEventCount.
	 */
	private static int exitEventCount = 0;
	private int changeTextEventCount = 0;
	private int changeBoolEventCount = 0;
	private int userEventCount = 0;
	private int clickEventCount = 0;
	private int selectEventCount = 0;
	private int expandEventCount = 0;
	private int collapseEventCount = 0;
	private static int returnEventCount = 0;
	
	public EventTester() {
		//Default constructor.
	}

	/**
	 * Appends to the console text, so the log keeps growing for the life of the form. A null value
	 * is treated as empty, so the first line does not start with "null". It then rereads every
	 * counter, so the labels show the latest counts whichever handler ran.
	 */
	public void updateLabels(String txt) {
		System.out.println(txt);
		TextArea console_ta = (TextArea) getControl("console", TextArea.class);
		if ( console_ta.getValue() != null ) {
			console_ta.setValue( console_ta.getValue() + txt + "\n");
		} else {
			console_ta.setValue( txt + "\n" );
		}
		( (Label) getControl("InitCount", Label.class) ).setLabel("FormInitCount: " + Integer.toString(initEventCount));
		( (Label) getControl("RenderCount", Label.class) ).setLabel("FormRenderCount: " + Integer.toString(renderEventCount));
		( (Label) getControl("RenderEndCount", Label.class) ).setLabel("FormRenderEndCount: " + Integer.toString(renderEndEventCount));
		( (Label) getControl("ExitCount", Label.class) ).setLabel("FormExitCount: " + Integer.toString(exitEventCount));
		( (Label) getControl("ChangeTextCount", Label.class) ).setLabel("FormChangeTextCount: " + Integer.toString(changeTextEventCount));
		( (Label) getControl("ChangeBoolCount", Label.class) ).setLabel("FormChangeBoolCount: " + Integer.toString(changeBoolEventCount));
		( (Label) getControl("UserCount", Label.class) ).setLabel("FormUserCount: " + Integer.toString(userEventCount));
		( (Label) getControl("ClickCount", Label.class) ).setLabel("FormClickCount: " + Integer.toString(clickEventCount));
		( (Label) getControl("SelectCount", Label.class) ).setLabel("FormSelectCount: " + Integer.toString(selectEventCount));
		( (Label) getControl("ExpandCount", Label.class) ).setLabel("FormExpandCount: " + Integer.toString(expandEventCount));
		( (Label) getControl("CollapseCount", Label.class) ).setLabel("FormCollapseCount: " + Integer.toString(collapseEventCount));
		( (Label) getControl("ReturnCount", Label.class) ).setLabel("FormReturnCount: " + Integer.toString(returnEventCount));
	}

	
	public String[] getEventNames() 
    {
		// Adds "userEventFired" to the inherited event names, making it a known event of this form
		// for the handler set in onInit and the fireEvent call in userEvent.
		return (String[])Util.concatarray(super.getEventNames(), new String[] { "userEventFired" });
    }

	public void onInit( ArgumentList args ) {
		super.onInit(args);
		initEventCount++;
		updateLabels( "...called EventTester.onInit" );
		// Routes "userEventFired" to userEventHandler on this form. This closes the loop
		// userEvent, then fireEvent, then userEventHandler, which is what drives userEventCount.
		setEventHandler( "userEventFired", "userEventHandler", this );
		createTree( (Tree)getControl("tree_click", Tree.class) );
		createTree( (Tree)getControl("tree_change", Tree.class) );
		createTree( (Tree)getControl("tree_user", Tree.class) );
	}

	
	public void onExit() {
		super.onExit();
		exitEventCount++;
		updateLabels( "...called EventTester.onExit" );
	}

	
	public void onRender() {
		super.onRender();
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();  
		try {
			// The session is fetched for the current repository on each render. A DfException is
			// caught and ignored, so a failed lookup leaves the providers without this render's
			// session while the counter and labels below still update.
			m_dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			( (DataListBox) getControl("datalistbox_click", DataListBox.class)).getDataProvider().setDfSession(m_dfSession);
			( (DataListBox) getControl("datalistbox_change", DataListBox.class)).getDataProvider().setDfSession(m_dfSession);
			( (DataListBox) getControl("datalistbox_user", DataListBox.class)).getDataProvider().setDfSession(m_dfSession);
			( (DataDropDownList) getControl("datadropdownlist_click", DataDropDownList.class)).getDataProvider().setDfSession(m_dfSession);
			( (DataDropDownList) getControl("datadropdownlist_change", DataDropDownList.class)).getDataProvider().setDfSession(m_dfSession);
			( (DataDropDownList) getControl("datadropdownlist_user", DataDropDownList.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid1", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid2", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid3", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid4", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid5", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid6", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid7", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid8", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid9", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
			( (Datagrid) getControl("datagrid10", Datagrid.class)).getDataProvider().setDfSession(m_dfSession);
		} catch (DfException e) {
		}
		renderEventCount++;
		updateLabels( "...called EventTester.onRender" );
	}

	
	public void onRenderEnd() {
		super.onRenderEnd();
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();  
		// Only a session actually obtained in onRender is released; if getSession never succeeded,
		// the field is still null and nothing is released.
		if ( m_dfSession != null ) {
			sessionManager.release(m_dfSession);
		}
		renderEndEventCount++;
		updateLabels( "...called EventTester.onRenderEnd" );
	}

	
	public void onClick( Control control, ArgumentList args) {
		clickEventCount++;
		updateLabels( "...called EventTester.onClick" );
	}

	
	public void onExpand( Tree control, ArgumentList args) {
		expandEventCount++;
		updateLabels( "...called EventTester.onExpand" );
	}

	
	public void onCollapse( Tree control, ArgumentList args) {
		collapseEventCount++;
		updateLabels( "...called EventTester.onCollapse" );
	}

	
	public void onReturn( Control control, ArgumentList args) {
		// When the return is not allowed, the handler exits before counting, so returnEventCount
		// only counts returns that go ahead.
		if (!isReturnAllowed()) {
			return;
		} else {
			returnEventCount++;
			updateLabels( "...called EventTester.onReturn" );
			setFormReturn();
		}
	}

	
	public void userEvent( Control control, ArgumentList args ) {
		updateLabels( "...called EventTester.userEvent" );
		// Fires the custom event instead of counting here; userEventCount rises only when the
		// handler registered in onInit receives it.
		fireEvent( "userEventFired" );
	}
	
	
	public void userEventHandler( Form form, ArgumentList args ) {
		userEventCount++;
		updateLabels( "...called EventTester.userEventHandler" );
	}

	
	public void onSelect( Control control, ArgumentList args ) {
		selectEventCount++;
		updateLabels( "...called EventTester.onSelect" );
	}
	
	
	public void onChangeText( StringInputControl control ) { 
		changeTextEventCount++;
		// Logs control name, previous value and new value, for example "city - Paris => Rome", so
		// each change can be traced in the console.
		updateLabels( "...called EventTester.onChangeText: " + control.getName() + " - " +  control.getOldValue() + " => " + control.getValue() );
	}

	
	public void onChangeBool( BooleanInputControl control ) { 
		changeBoolEventCount++;
		updateLabels( "...called EventTester.onChangeBool: " + control.getName() + " - " +  control.getOldValue() + " => " + control.getValue() );
	}

	
	public void onJump( Control control, ArgumentList args ) {
		// Both onJump and onNested take the target page from the "__dmfTargetUrl" argument that
		// comes with the event.
		setFormJump( args.get( "__dmfTargetUrl" ) );
	}

	
	public void onNested( Control control, ArgumentList args) {
		setFormNested( args.get( "__dmfTargetUrl" ) , null );
	}


	/**
	 * Builds the same 13-node tree in the given control: Root with Node 1 to 4, two sub nodes
	 * under Node 3, and four subsub nodes below those. Root, Node 3 and both sub nodes start
	 * expanded, so the subsub nodes show at once. Invisible 1 and 2 hang under the collapsed Node
	 * 1 and Node 4 and appear only after those are expanded.
	 */
	public void createTree(Tree tree) {
		TreeNode rootnode = tree.createRootNode("root", null, "Root");
		rootnode.setNodeState(TreeNode.STATE_EXPANDED);

		TreeNode node1 = tree.createNode("node1", null, "Node 1", rootnode);
		TreeNode node2 = tree.createNode("node2", null, "Node 2", rootnode);
		TreeNode node3 = tree.createNode("node3", null, "Node 3", rootnode);
		node3.setNodeState(TreeNode.STATE_EXPANDED);
		TreeNode node4 = tree.createNode("node4", null, "Node 4", rootnode);
		TreeNode subnode1 = tree.createNode("subnode1", null, "Sub Node 1", node3);
		subnode1.setNodeState(TreeNode.STATE_EXPANDED);
		TreeNode subnode2 = tree.createNode("subnode2", null, "Sub Node 2", node3);
		subnode2.setNodeState(TreeNode.STATE_EXPANDED);
		TreeNode subsubnode1 = tree.createNode("subsubnode1", null, "SubSub Node 1", subnode1);
		TreeNode subsubnode2 = tree.createNode("subsubnode2", null, "SubSub Node 2", subnode1);
		TreeNode subsubnode3 = tree.createNode("subsubnode3", null, "SubSub Node 3", subnode2);
		/* the subsubnode3 should be disabled */
		subsubnode3.setEnabled(false);
		TreeNode subsubnode4 = tree.createNode("subsubnode4", null, "SubSub Node 4", subnode2);
		TreeNode invis1 = tree.createNode("invis1", null, "Invisible 1", node1);
		TreeNode invis2 = tree.createNode("invis2", null, "Invisible 2", node4);
	}
	
}
