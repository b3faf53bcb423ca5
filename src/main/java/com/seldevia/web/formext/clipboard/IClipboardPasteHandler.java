/*
 * Serializable paste callback for copy or link pastes of an object id, which also gives a
 * destination id.
 */
package com.seldevia.web.formext.clipboard;

import java.io.Serializable;

public interface IClipboardPasteHandler extends Serializable
{
	public void onPasteAsCopy(String objectId);
	public void onPasteAsLink(String objectId);
	public String getDestinationId();
}
