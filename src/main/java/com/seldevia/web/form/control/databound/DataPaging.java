/*
 * Turns paging events into calls on the data provider that encloses this control. The constructor
 * binds each of the five paging event names to a handler method on this instance. onGotoPage acts
 * only on the number that updateStateFromRequest last parsed from the request field, so the state
 * update must come before that event. Each handler looks for a DataProvider up the container tree
 * with FindEnclosingDataProvider and does nothing when none is found. The display flags are plain
 * settings that the rendering tag reads.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;

public class DataPaging extends Control
{

	public static final String EVENT_FIRSTPAGE = "onfirstpage";
	public static final String EVENT_LASTPAGE = "onlastpage";
	public static final String EVENT_NEXTPAGE = "onnextpage";
	public static final String EVENT_PREVIOUSPAGE = "onpreviouspage";
	public static final String EVENT_GOTOPAGE = "ongotopage";
	protected static final String GOTOPAGEFIELD = "gotoTxt";
	/**
	 * getEventNames appends these names to the inherited ones; they must match the names bound in
	 * the constructor, or the matching handler would not be listed.
	 */
	protected static final String s_strEventNames[] = {
		"onfirstpage", "onlastpage", "onnextpage", "onpreviouspage", "ongotopage"
	};
	/**
	 * One-based page number typed by the user. It is null when the field was missing or empty, or
	 * did not parse as an integer.
	 */
	private Integer m_iGotoPage = null;
	private boolean m_bShowGotoPage = true;
	private String m_strGotoPageClass = null;
	private boolean m_bShowDisplayingInfo = true;
	private boolean m_bShowFirstAndLast = true;
	private boolean m_bShowImages = true;

	/**
	 * Each event name maps by string to the handler method of the same name below, so renaming a
	 * handler means changing the string here too.
	 */
	public DataPaging()
	{
		setEventHandler("onfirstpage", "onFirstPage", this);
		setEventHandler("onlastpage", "onLastPage", this);
		setEventHandler("onnextpage", "onNextPage", this);
		setEventHandler("onpreviouspage", "onPreviousPage", this);
		setEventHandler("ongotopage", "onGotoPage", this);
	}

	public boolean getShowGotoPage()
	{
		return m_bShowGotoPage;
	}

	public void setShowGotoPage(boolean showGotoPage)
	{
		m_bShowGotoPage = showGotoPage;
	}

	/**
	 * Maps the stored class through the current theme. The result is null when there is no theme
	 * contract, even if a class was set, and the tag then uses its default goto class.
	 */
	public String getGotoPageClass()
	{
		String res = null;
		ITheme itheme = EnvironmentService.getEnvironment().getThemeContract();
		if(itheme != null)
			res = itheme.mapCssClass(m_strGotoPageClass);
		return res;
	}

	public void setGotoPageClass(String gotoPageClass)
	{
		m_strGotoPageClass = gotoPageClass;
	}

	public boolean isShowDisplayingInfo()
	{
		return m_bShowDisplayingInfo;
	}

	public void setShowDisplayingInfo(boolean showDisplayingInfo)
	{
		m_bShowDisplayingInfo = showDisplayingInfo;
	}

	public boolean getShowFirstAndLast()
	{
		return m_bShowFirstAndLast;
	}

	public void setShowFirstAndLast(boolean showFirstAndLast)
	{
		m_bShowFirstAndLast = showFirstAndLast;
	}

	public boolean isShowingImages()
	{
		return m_bShowImages;
	}

	public void setShowImages(boolean showImages)
	{
		m_bShowImages = showImages;
	}

	public String[] getEventNames()
	{
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	public void updateStateFromRequest()
	{
		String gotopage = getPageContext().getRequest().getParameter(getNonRenderElementName("gotoTxt"));
		// The loop header clears the previous value first and then returns at once for a missing
		// or empty field, so a number from an earlier request never carries over.
		for(m_iGotoPage = null; gotopage == null || gotopage.length() == 0;)
			return;

		try
		{
			// Input such as "abc" or " 3" throws, which leaves m_iGotoPage null, so onGotoPage
			// ignores it.
			m_iGotoPage = new Integer(gotopage);
		}
		catch(NumberFormatException numberformatexception) { }
	}

	public void onFirstPage(DataPaging dp, ArgumentList args)
	{
		// Searches the containing controls for the data provider; a pager with no provider around
		// it has no effect.
		FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
		visitContainer(fedp);
		DataProvider provider = fedp.getDataProvider();
		if(provider != null)
			provider.firstPage();
	}

	public void onLastPage(DataPaging dp, ArgumentList args)
	{
		FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
		visitContainer(fedp);
		DataProvider provider = fedp.getDataProvider();
		if(provider != null)
			provider.lastPage();
	}

	public void onNextPage(DataPaging dp, ArgumentList args)
	{
		FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
		visitContainer(fedp);
		DataProvider provider = fedp.getDataProvider();
		if(provider != null)
			provider.nextPage();
	}

	public void onPreviousPage(DataPaging dp, ArgumentList args)
	{
		FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
		visitContainer(fedp);
		DataProvider provider = fedp.getDataProvider();
		if(provider != null)
			provider.previousPage();
	}

	public void onGotoPage(DataPaging dp, ArgumentList args)
	{
		if(m_iGotoPage != null)
		{
			FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
			visitContainer(fedp);
			DataProvider provider = fedp.getDataProvider();
			if(provider != null)
			{
				// Converts the one-based typed number to the provider's zero-based index: typing 3
				// selects page 2, while 0 or a negative number gives an index below 0 and is
				// dropped. No upper bound is checked here.
				int page = m_iGotoPage.intValue() - 1;
				if(page >= 0)
					provider.setCurrentPage(page);
			}
		}
	}
}
