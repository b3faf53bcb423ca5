package com.seldevia.web.formext.control.action;

/**
* Action image link that shows only its image, without a label.
* @see com.seldevia.web.formext.control.action.ActionImageLink
*/
public class ActionImage extends ActionImageLink
{

	/**
	 * <p>Constructor for ActionImage.</p>
	 */
	public ActionImage()
	{
		// A label-free image link; both flags are set here, when the object is created.
		setShowImage(true);
		setShowLabel(false);
	}
}
