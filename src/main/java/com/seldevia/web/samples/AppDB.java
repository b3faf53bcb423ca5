package com.seldevia.web.samples;

import java.util.Iterator;
import java.util.Vector;

/**
 * An application-defined in-memory "database" of sample document
 * records, shared through a single instance.
 */
public class AppDB
{
    /**
     * The single shared instance is built when the class loads, and its constructor seeds the
     * three sample records with ids 1000 to 1002.
     */
    private static AppDB m_db = new AppDB();

    /**
     * Get the one-and-only instance of AppDB
     */
    public static AppDB getDB() { return m_db; }

    /**
     * m_colIds and m_colData are parallel lists, so entry i of one belongs to entry i of the
     * other. Every change holds the lock on m_colIds to keep them aligned.
     */
    private Vector  m_colIds  = new Vector();
    private Vector  m_colData = new Vector();
    /**
     * The next id to hand out. It only ever increases, so ids of deleted records are not reused.
     */
    private Integer m_nNextId = new Integer(1000);

    /**
     * Default constructor. Inserts some example data.
     */
    public AppDB()
    {
        insert("Letter to Andrew Aardvark", "letter", 
               "offer letter");
        insert("Contract for Bill Bison", "contract", 
               "short term contract");
        insert("Memo to Charlie Coyote", "memo", 
               "annual bonus");        
    } 

    /**
     * Insert a new record into AppDB and return the unique
     * id for this record
     */
    public Integer insert(String docName, String docType, String docSubject)
    {
        Integer id;
        synchronized(m_colIds)
        {
            id = m_nNextId;
            // Record layout: [0] the id as text, [1] name, [2] type, [3] subject.
            String[] rec = { id.toString(), docName, docType, 
                             docSubject };
            m_colIds.addElement(id);
            m_colData.addElement(rec);
            m_nNextId = new Integer(id.intValue() + 1);
        }
        return id;
    }

    /**
     * Get a record from AppDB by its unique id
     */    
    public String[] get(Integer id)
    {
        synchronized(m_colIds)
        {
            // indexOf matches by Integer value. An id not in the list gives -1, and elementAt then
            // throws ArrayIndexOutOfBoundsException.
            int index = m_colIds.indexOf(id);
            return (String[])m_colData.elementAt(index);
        }
    }

    /**
     * Update a record in AppDB
     */
    public void update(Integer id, String docName, String docType, 
                       String docSubject)
    {
        synchronized(m_colIds)
        {
            int index = m_colIds.indexOf(id);
            String[] rec = (String[])m_colData.elementAt(index);
            rec[1] = docName;
            rec[2] = docType;
            rec[3] = docSubject;
            m_colData.setElementAt(rec, index);
        }
    }

    /**
     * Delete a record from AppDB
     */
    public void delete(Integer id)
    {
        synchronized(m_colIds)
        {
            int index = m_colIds.indexOf(id);
            // Remove from both lists at the same index so they stay aligned.
            m_colIds.remove(index);
            m_colData.remove(index);
        }
    }

    /**
     * Return all of the records in the database
     */
    public Iterator records()
    {
        // Yields the String[] records in insertion order.
        return m_colData.iterator();
    }
}
