package com.seldevia.web.applet.control;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Scrollbar;

/**
 * The panel that contain the GraphicalList and scrollbars (vertical and horizontal).
 * NOTE: The whole panel is not scrollable it just contain the scrollbars.
 *  Use {@link GraphicalList} to set the preferred size much smaller then
 *  actual list data width and the horizontal scrollbar will appear and allow
 *  to get access to unseen data. The same mechanism works for VerticalScrollbar too.
 */
public class GraphicalListScrollPanel extends Container {

	/**
	 * Default Constructor. Creates scrollbars and a list.
	 */
	public GraphicalListScrollPanel() {
		// BorderLayout puts the list in the center and the scrollbars along the east and south
		// edges, so the list takes whatever space the scrollbars leave.
		setLayout(new BorderLayout());
		m_glist = createGraphicalList();
		add(m_glist, BorderLayout.CENTER);

		Scrollbar vscrollbar = new Scrollbar(Scrollbar.VERTICAL);
		add(vscrollbar, BorderLayout.EAST);
		// The list is handed its scrollbars rather than owning them, so it can drive them while
		// the panel decides where they sit.
		m_glist.setVScrollbar(vscrollbar);

		Scrollbar hscrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		add(hscrollbar, BorderLayout.SOUTH);
		m_glist.setHScrollbar(hscrollbar);
	}

	public GraphicalList getGraphicalList() {
		return m_glist;
	}

	/**
	 * Inherited algorithm invoke layout manager to re-validate contained components.
	 * On the Microsoft VM the graphical list is validated once more.
	 */
	protected void validateTree() {
		// The extra list validation runs only after the normal pass, so the list already has its
		// final bounds when it validates again.
		super.validateTree();
		if (m_bMsVm) {
			GraphicalList gList = getGraphicalList();
			gList.validate();
		}
	}

	/**
	 * Override this method if you want to provide special GraphicalList.
	 * @return instance of GraphicalList.
	 */
	protected GraphicalList createGraphicalList() {
		return new GraphicalList();
	}

	private final GraphicalList m_glist;

	private static boolean m_bMsVm;

	static {
		// The vendor check runs once per class load; a missing property counts as not the
		// Microsoft VM.
		String vendor = System.getProperty("java.vendor");
		if (vendor != null) {
			m_bMsVm = vendor.toLowerCase().indexOf("microsoft") != -1;
		}
		else {
			m_bMsVm = false;
		}
	}
}
