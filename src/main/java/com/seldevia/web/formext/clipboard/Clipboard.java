package com.seldevia.web.formext.clipboard;

import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clipboard of a session: the ids of the objects the user added (cut), each with the cut
 * handler of the component it was cut from and the docbase it was cut in, in the order they were
 * added. Pasting is done by AbstractClipboard; an object that was moved, or that no longer exists,
 * leaves the clipboard.
 */
public class Clipboard extends AbstractClipboard implements IClipboard2
{
    /**
     * Object id to its Item, in the order the objects were added.
     */
    private final Map m_items = new LinkedHashMap();

    /**
     * Set when a paste operation on the items was completed; the next add then starts a new
     * set of items.
     */
    private boolean m_bOperationComplete = false;

    public Clipboard()
    {
    }

    /**
     * Returns true if the current docbase is null or at least one item in the clipboard belongs
     * to the current docbase.
     */
    public static boolean canCut(IClipboard clipboard, String currentDocbase)
    {
        // An empty clipboard gives false even when the current docbase is null.
        String[] itemIds = clipboard.getItemIds();
        for (int i = 0; i < itemIds.length; i++)
        {
            if (currentDocbase == null || currentDocbase.equals(clipboard.getDocbaseForItem(itemIds[i])))
                return true;
        }
        return false;
    }

    public synchronized void add(String objectId, IClipboardCutHandler cutHandler)
    {
        if (objectId == null)
            throw new IllegalArgumentException("Object Id must be valid!");
        // Only the first add after a completed paste clears the items; the flag is then reset, so
        // the rest of the batch accumulates.
        if (m_bOperationComplete)
        {
            m_items.clear();
            m_bOperationComplete = false;
        }
        if (Trace.CLIPBOARD)
            Trace.println("Clipboard: adding item: " + objectId);
        // The docbase is taken at add time. Re-adding an id replaces its handler and docbase, but
        // a LinkedHashMap keeps its first position.
        m_items.put(objectId, new Item(cutHandler, SessionManagerHttpBinding.getCurrentDocbase()));
    }

    public synchronized void add(String[] objectIds, IClipboardCutHandler cutHandler)
    {
        if (objectIds == null)
            throw new IllegalArgumentException("Object Ids must be valid!");
        // Each id goes through add, so a null id throws partway and leaves the earlier ids added.
        for (int i = 0; i < objectIds.length; i++)
            add(objectIds[i], cutHandler);
    }

    public synchronized void remove(String objectId)
    {
        if (Trace.CLIPBOARD)
            Trace.println("Clipboard: removing item: " + objectId);
        // Removing an id that is not on the clipboard does nothing.
        m_items.remove(objectId);
    }

    public synchronized void remove(String[] objectIds)
    {
        for (int i = 0; i < objectIds.length; i++)
            remove(objectIds[i]);
    }

    public synchronized void removeAll()
    {
        m_items.clear();
    }

    public synchronized boolean contains(String objectId)
    {
        return m_items.containsKey(objectId);
    }

    public synchronized boolean hasItems()
    {
        return !m_items.isEmpty();
    }

    /**
     * Returns the docbase the object was added in, or null if it is not on the clipboard.
     */
    public synchronized String getDocbaseForItem(String objectId)
    {
        Item item = (Item)m_items.get(objectId);
        return item != null ? item.m_strDocbase : null;
    }

    public synchronized String[] getItemIds()
    {
        // Returns a new array; changing it does not change the clipboard.
        return (String[])m_items.keySet().toArray(new String[m_items.size()]);
    }

    public synchronized Iterator ids()
    {
        // Iterates over a copy, so callers may remove items while iterating without holding the
        // lock or getting a ConcurrentModificationException.
        return new ArrayList(m_items.keySet()).iterator();
    }

    public synchronized int size()
    {
        return m_items.size();
    }

    /**
     * Returns the cut handler the object was added with, or null if it is not on the clipboard.
     */
    public synchronized IClipboardCutHandler getCutHandler(String objectId)
    {
        Item item = (Item)m_items.get(objectId);
        return item != null ? item.m_cutHandler : null;
    }

    public synchronized void setOperationComplete(boolean bComplete)
    {
        // Setting it keeps the items; they are cleared only by the next add.
        m_bOperationComplete = bComplete;
    }

    /**
     * An object that no longer exists leaves the clipboard.
     */
    protected void handleObjectNotExistInDocbase(String objectId)
    {
        remove(objectId);
    }

    /**
     * A moved object leaves the clipboard.
     */
    protected void onSuccessfulMove(String objectId)
    {
        remove(objectId);
    }

    /**
     * An object on the clipboard.
     */
    private static class Item implements Serializable
    {
        private final IClipboardCutHandler m_cutHandler;
        private final String m_strDocbase;

        Item(IClipboardCutHandler cutHandler, String strDocbase)
        {
            m_cutHandler = cutHandler;
            m_strDocbase = strDocbase;
        }
    }
}
