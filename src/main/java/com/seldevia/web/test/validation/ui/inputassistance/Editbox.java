package com.seldevia.web.test.validation.ui.inputassistance;

/** Editbox
 * 
 * A general editbox.
 */
public class Editbox extends InputAssistance
{
	/** Constructor: Editbox
	 * 
	 */
	public Editbox()
	{
		// Free-text input, used as the fallback when a handler has no fixed choices.
		super();
	}
}
