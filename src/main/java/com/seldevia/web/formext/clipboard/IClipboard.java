/*
 * Declares a serializable clipboard contract keyed by string object ids: items enter with a cut
 * handler that can be looked up again by id, and leave through copy, link or move paste calls that
 * each take a paste handler.
 */
package com.seldevia.web.formext.clipboard;

import java.io.Serializable;
import java.util.Iterator;

public interface IClipboard extends Serializable
{
	/**
	 * Adding, pasting and removing each come in a single-id form and an array form; each add
	 * passes its cut handler along with its ids.
	 */
	public void add(String objectId, IClipboardCutHandler cutHandler);
	public void add(String[] objectIds, IClipboardCutHandler cutHandler);

	public void pasteAsCopy(String objectId, IClipboardPasteHandler pasteHandler);
	public void pasteAsCopy(String[] objectIds, IClipboardPasteHandler pasteHandler);

	public void pasteAsLink(String objectId, IClipboardPasteHandler pasteHandler);
	public void pasteAsLink(String[] objectIds, IClipboardPasteHandler pasteHandler);

	public void pasteAsMove(String objectId, IClipboardPasteHandler pasteHandler);
	public void pasteAsMove(String[] objectIds, IClipboardPasteHandler pasteHandler);

	public void setPasteHandler(IClipboardPasteHandler pasteHandler);

	public void remove(String objectId);
	public void remove(String[] objectIds);
	public void removeAll();

	public boolean contains(String objectId);
	public boolean hasItems();

	public String getDocbaseForItem(String objectId);

	public String[] getItemIds();
	public Iterator ids();

	public int size();

	public IClipboardCutHandler getCutHandler(String objectId);
}
