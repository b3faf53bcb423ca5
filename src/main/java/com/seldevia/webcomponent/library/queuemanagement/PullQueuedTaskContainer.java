package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.multiargdialogcontainer.MultiArgDialogContainer;

/**
 * Container for the pull queued task component. It initializes its current
 * component on init and returns when its data is refreshed.
 * 
 */
public class PullQueuedTaskContainer extends MultiArgDialogContainer 
{
	/**
	 * This method is invoked when the component is initialized. This will get
	 * invoked only at the time of creation of component or it's reinitialization.
	 * 
	 * @param argList
	 *            The ArgumentList for this component instance.
	 */
	public void onInit(ArgumentList argList) {
		super.onInit(argList);
		// Starts the contained pull component as soon as the container initializes.
		initCurrentComponent();
	}

	/**
	 * This method is invoked during the RefreshPhase of the current request
	 * and returns from the container.
	 */
	public void onRefreshData() {
		super.onRefreshData();
		// Any data refresh ends the container. This happens once the contained component has done
		// its work.
		setComponentReturn();
	}

}
