/*
 * Serializable cut callback that takes an object id and a cut-as-link flag.
 */
package com.seldevia.web.formext.clipboard;

import java.io.Serializable;

public interface IClipboardCutHandler extends Serializable
{
	public void onCut(String objectId, boolean fCutAsLink);
	public String getSourceFolderId();
}
