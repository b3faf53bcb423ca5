/*
 * Keeps a form history of snapshots in insertion order in a linked list, plus a hash map from
 * request id to snapshot for direct lookup. Adding and removing always update both collections
 * together. Serialization writes at most the newest snapshot, and only when its form is present
 * and has failover enabled, so a deserialized instance holds zero or one entry. findFormByUniqueId
 * scans the list rather than the map because it matches on the form's unique id, not the request
 * id.
 */
package com.seldevia.web.form;

import com.seldevia.web.failover.ObjectAnalyzer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class Snapshots implements Externalizable
{
    public Snapshots()
    {
    }

    public void add(FormHistorySnapshot snapshot)
    {
        // A second snapshot with an existing request id replaces the map entry but appears twice
        // in the list.
        m_lisSnapshotms.add(snapshot);
        m_mapSnapshots.put(snapshot.getRequestId(), snapshot);
    }

    public FormHistorySnapshot get(FormRequestId id)
    {
        return (FormHistorySnapshot)m_mapSnapshots.get(id);
    }

    public FormHistorySnapshot getLast()
    {
        if(m_lisSnapshotms.size() > 0)
            return (FormHistorySnapshot)m_lisSnapshotms.getLast();
        else
            return null;
    }

    public FormHistorySnapshot removeFirst()
    {
        // LinkedList.removeFirst throws NoSuchElementException when the list is empty, so with
        // size() of 0 this method throws rather than returning null.
        FormHistorySnapshot snapshot = (FormHistorySnapshot)m_lisSnapshotms.removeFirst();
        if(snapshot != null)
            m_mapSnapshots.remove(snapshot.getRequestId());
        return snapshot;
    }

    public FormHistorySnapshot removeLast()
    {
        FormHistorySnapshot snapshot = (FormHistorySnapshot)m_lisSnapshotms.removeLast();
        if(snapshot != null)
            m_mapSnapshots.remove(snapshot.getRequestId());
        return snapshot;
    }

    public int size()
    {
        return m_lisSnapshotms.size();
    }

    private final LinkedList m_lisSnapshotms = new LinkedList();
    private final Map m_mapSnapshots = new HashMap(3, 1.0F);

   public void readExternal(ObjectInput objectInput)
        throws IOException, ClassNotFoundException    {
      // The leading boolean mirrors the flag written by writeExternal, so an object is read only
      // when one was written.
      boolean snapShotWritten = objectInput.readBoolean();
      if(snapShotWritten)
      {
           FormHistorySnapshot lastSnapShot = (FormHistorySnapshot)objectInput.readObject();
           add( lastSnapShot);
      }
   }

   public void writeExternal(ObjectOutput objectOutput)
        throws IOException
   {
      boolean writeSnapShot = false;
      FormHistorySnapshot lastSnapShot = getLast();
      // Only the last snapshot is considered; a null snapshot or a snapshot without a form writes
      // false and nothing else.
      if((lastSnapShot != null) && lastSnapShot.getForm()!=null)
      {
          writeSnapShot = lastSnapShot.getForm().isFailoverEnabled();
      }

      objectOutput.writeBoolean(writeSnapShot);
      if (writeSnapShot)
      {
         try
         {
            objectOutput.writeObject(lastSnapShot);
         }
          catch (IOException e)
        {
            // Before the IOException is rethrown, the log names the form (its id when unnamed) and
            // gives the reason. The reason is the non-serializable field reported by
            // ObjectAnalyzer, or the exception message when no field is reported.
            Form form = lastSnapShot.getForm();
            String formName = form.getName();
            if (formName == null)
                formName = form.getId();
            String errMsg = new ObjectAnalyzer().getNonSerializableFieldName(form);
            if (errMsg == null)
                errMsg = e.getMessage();
            Trace.error("Component in session is not Serializable, name: " +
                    formName + ", id: " + form.getId() + ", class: " +
                    form.getClass().getName() + ", Reason: " + errMsg,  null);
            throw e;
        }

      }
   }


    Form findFormByUniqueId(String formUniqueId)
    {
        Form foundForm =null;
        int size = m_lisSnapshotms.size();
        //search backwards as it is  more likely to be found in latest few entries
        for (int i = size-1; i >= 0; i--)
        {
           FormHistorySnapshot formHistorySnapshot  = (FormHistorySnapshot)m_lisSnapshotms.get(i);
           Form form = formHistorySnapshot.getForm();
           // Scanning runs from newest to oldest, so the most recent matching form wins. Matching
           // ignores case, so "AbC" matches "abc"; null is returned when nothing matches.
           if (form != null && form.getFormUniqueId().equalsIgnoreCase(formUniqueId))
           {
             foundForm = form;
             break;
           }
        }
        return foundForm;
    }


}
