/*
 * Throws a whole batch of errors as one Error while still letting callers iterate, index, add to
 * and remove from the individual errors. Every List method forwards to the list passed to the
 * constructor, which is kept by reference, so changes made through this object and through that
 * list are seen by both.
 */
package com.seldevia.web.test;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TestCaseFaultList extends Error implements List<Error>
{
    /**
     * Never null once constructed, because the constructor rejects null before storing it.
     */
    private List<Error> m_errorList = null;

    /**
     * @param errorList the details of this error, must not be null
     */
    public TestCaseFaultList(String message, List<Error> errorList)
    {
        super(message);
        if (errorList == null)
        {
            throw new IllegalArgumentException("errors can't be null");
        }
        m_errorList = errorList;
    }

    public int size()
    {
        return m_errorList.size();
    }

    public boolean isEmpty()
    {
        return m_errorList.isEmpty();
    }

    public boolean contains(Object item)
    {
        return m_errorList.contains(item);
    }

    public Iterator<Error> iterator()
    {
        return m_errorList.iterator();
    }

    public Object[] toArray()
    {
        return m_errorList.toArray();
    }

    public <T> T[] toArray(T[] array)
    {
        return m_errorList.toArray(array);
    }

    public boolean add(Error error)
    {
        return m_errorList.add(error);
    }

    public boolean remove(Object item)
    {
        return m_errorList.remove(item);
    }

    public boolean containsAll(Collection<?> items)
    {
        return m_errorList.containsAll(items);
    }

    public boolean addAll(Collection<? extends Error> items)
    {
        return m_errorList.addAll(items);
    }

    public boolean addAll(int index, Collection<? extends Error> items)
    {
        return m_errorList.addAll(index, items);
    }

    public boolean removeAll(Collection<?> items)
    {
        return m_errorList.removeAll(items);
    }

    public boolean retainAll(Collection<?> items)
    {
        return m_errorList.retainAll(items);
    }

    public void clear()
    {
        m_errorList.clear();
    }

    /**
     * Equality and hash code come from the wrapped list, so two fault lists holding the same
     * errors in the same order are equal whatever their messages, unlike the identity equality
     * Throwable otherwise has.
     */
    public boolean equals(Object o)
    {
        return m_errorList.equals(o);
    }

    public int hashCode()
    {
        return m_errorList.hashCode();
    }

    public Error get(int index)
    {
        return m_errorList.get(index);
    }

    public Error set(int index, Error error)
    {
        return m_errorList.set(index, error);
    }

    public void add(int index, Error error)
    {
        m_errorList.add(index, error);
    }

    public Error remove(int index)
    {
        return m_errorList.remove(index);
    }

    public int indexOf(Object item)
    {
        return m_errorList.indexOf(item);
    }

    public int lastIndexOf(Object item)
    {
        return m_errorList.lastIndexOf(item);
    }

    public ListIterator<Error> listIterator()
    {
        return m_errorList.listIterator();
    }

    public ListIterator<Error> listIterator(int index)
    {
        return m_errorList.listIterator(index);
    }

    /**
     * Returns the wrapped list's own view, so edits through it reach this object too.
     */
    public List<Error> subList(int fromIndex, int toIndex)
    {
        return m_errorList.subList(fromIndex, toIndex);
    }

}
