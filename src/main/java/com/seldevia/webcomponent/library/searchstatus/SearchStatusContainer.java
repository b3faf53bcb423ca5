/*
 * Hosts the search status component and drives its button panels: updateControls shows the stop
 * and refresh panel, with enabled states, only while the contained component is a SearchStatus,
 * and otherwise shows only the close panel. The stop and refresh handlers and checks forward to
 * that contained SearchStatus; with any other component they do nothing or report false.
 */
package com.seldevia.webcomponent.library.searchstatus;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

/**
 * This container is responsible for hosting the search status component.
 */
public class SearchStatusContainer extends DialogContainer
{
	/**
	 * Control names.
	 */
	public static final String SEARCH_STATUS_BTN_PANEL = "includedsearchstatusbtnpanel";
	public static final String STOP_SEARCH_BTN = "stop_searchbtn";
	public static final String REFRESH_SEARCH_BTN = "refresh_statusbtn";

	public static final String CLOSE_BTN_PANEL = "includedclosebtnpanel";
	public static final String CLOSE_BTN = "close";

	/**
	 * Initializes the component's controls' states based on the current user
	 * interactions with the component.  Updates the controls' state within the
	 * current form context.
	 */
	public void updateControls()
	{
		// The parent update runs first, so the visibility and enabled states set below are the
		// ones left in place.
		super.updateControls();
		// only when the search status component is being shown.
		if (getContainedComponent() instanceof SearchStatus)
		{
			// Both flags come from the contained SearchStatus, which reports true only while its
			// query processor exists and the query status is 4 or 3.
			boolean bStop = canStopChanges();
			boolean bRefresh = canRefreshChanges();
			getControl(SEARCH_STATUS_BTN_PANEL, Panel.class).setVisible(true);
			getControl(SearchStatusContainer.STOP_SEARCH_BTN, Button.class).setEnabled(bStop);
			getControl(SearchStatusContainer.REFRESH_SEARCH_BTN, Button.class).setEnabled(bRefresh);
			getControl(SearchStatusContainer.CLOSE_BTN_PANEL, Panel.class).setVisible(false);
		}
		else
		{
			// other component is being shown
			getControl(SEARCH_STATUS_BTN_PANEL, Panel.class).setVisible(false);
			getControl(SearchStatusContainer.CLOSE_BTN_PANEL, Panel.class).setVisible(true);
		}
		// The close button is made visible in both branches.
		getControl(SearchStatusContainer.CLOSE_BTN, Button.class).setVisible(true);
	}

	public void onRefreshStatus(Control ctl, ArgumentList args)
	{
		Component comp = getContainedComponent();
		// The boolean returned by the component is dropped here.
		if(comp instanceof SearchStatus)
			((SearchStatus)comp).onRefreshStatus(ctl, args);
	}

	public boolean canRefreshChanges()
	{
		// Stays false when another component is contained, so the refresh button is disabled.
		boolean bRet = false;
		Component comp = getContainedComponent();
		if(comp instanceof SearchStatus)
			bRet = ((SearchStatus)comp).canRefreshChanges();
		return bRet;
	}

	public void onStopSearch(Control ctl, ArgumentList args)
	{
		Component comp = getContainedComponent();
		if(comp instanceof SearchStatus)
			((SearchStatus)comp).onStopSearch(ctl, args);
	}

	public boolean canStopChanges()
	{
      boolean bRet = false;
		Component comp = getContainedComponent();
		if(comp instanceof SearchStatus)
			bRet = ((SearchStatus)comp).canStopChanges();
      return bRet;
	}
}
