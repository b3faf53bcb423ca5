/*
 * Keeps up to five reserved entries in a static array in reservation order. A producer reserves an
 * entry, later pushes its content, and finally releases it. pushContent walks the array from the
 * front and forwards each filled entry to RecordingMedium.pushClassContent, so a later entry's
 * content waits until every earlier entry has been filled. Released entries whose content has gone
 * out are removed, and the rest are packed to the front in their old order.
 */
package com.seldevia.web.test.recorder;

//Forwards content from concurrent producers in the order their entries were reserved
class FIFOPrinter
{
    /**
     * Capacity: reserving while all five slots are taken throws IllegalStateException.
     */
    final static int NUM_SLOT = 5;

    static class Entry
    {
        StringBuffer m_content = null;
        //false once the entry has been released
        boolean m_alive = true;
    }

    static Entry g_orderedEntries[] = newEntries();
    static int g_numberOfEntries = 0;

    static synchronized Entry reserveEntry()
    {
        int index = 0;

        Entry entry = new Entry();
        index = g_numberOfEntries;
        for (int i = 0; i < NUM_SLOT; i++)
        {
            if (g_orderedEntries[i] == null)
            {
                g_orderedEntries[i] = entry;
                g_numberOfEntries++;
                break;
            }
        }

        // The count only grows when a null slot was found, so an unchanged count means every slot
        // was occupied.
        if (index == g_numberOfEntries)
            throw new IllegalStateException("There isn't enough room in the FIFOPrinter");

        return entry;
    }

    static synchronized void releaseEntry(Entry entry)
    {
        entry.m_alive = false;
        if (entry.m_content != null)
        //content has not yet been pushed out
        {
            //keep the entry so its content can still be pushed out
            return;

        }

        //entry.m_content is null, release its buffer space
        for (int i = 0; i < NUM_SLOT; i++)
            if (g_orderedEntries[i] == entry)
            {
                g_orderedEntries[i] = null;
                g_numberOfEntries--;

                //reshuffle
                if (g_numberOfEntries > 0)
                {
                    int count = 0;
                    // Rebuilds the array with the remaining entries moved to the front in their
                    // old order. It also drops any other released entry whose content was already
                    // pushed. For example, slots [A, null, C] become [A, C, null].
                    Entry tempEntries[] = newEntries();
                    for (int j = 0; j < NUM_SLOT; j++)
                    {
                        Entry ourEntry = g_orderedEntries[j];
                        if (ourEntry != null)
                            if (!ourEntry.m_alive && ourEntry.m_content == null)
                                ourEntry = null;
                        if (ourEntry != null)
                        {
                            tempEntries[count++] = ourEntry;
                        }
                    }
                    g_orderedEntries = tempEntries;
                }
                break;
            }
    }

    static synchronized void pushContent(Entry entry, StringBuffer sb)
    {
        entry.m_content = sb;

        for (int i = 0; i < NUM_SLOT; i++)
        {
            Entry ourEntry = g_orderedEntries[i];
            if (ourEntry == null)
                break;
            // An entry that is reserved but not yet filled blocks every later one. For example,
            // with [A, B] and only B filled, nothing is sent; once A is pushed, A and then B go
            // out together.
            if (ourEntry.m_content == null)
                break;
            RecordingMedium.pushClassContent(ourEntry.m_content);
            // Clearing the content marks the entry as sent, so it is not forwarded again and a
            // later release can free its slot.
            ourEntry.m_content = null;
        }
    }

    private static Entry[] newEntries()
    {
        Entry entries[] = new Entry[NUM_SLOT];
        for(int i = 0; i < NUM_SLOT; i++)
            entries[i] = null;
        return entries;
    }
}
