/*
 * Keeps ViewerFormat mappings in insertion order behind the Collection interface, with a second
 * list of their format names kept alongside. The name list lets add refuse a second mapping for a
 * format name that is already held, and lets isSupportedFormat answer by name. Every method that
 * changes the mappings also updates the name list. clone builds fresh lists of cloned mappings.
 */
package com.seldevia.imaging.processmanager.configuration.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ViewerFormatCollection implements Collection<ViewerFormat>, Cloneable, Serializable 
{
	/**
	 * Mappings in insertion order; the constructor and clone each give it a non-null list.
	 */
	private List<ViewerFormat> m_formatsCollection = null;
	/**
	 * Format names of the held mappings, used for the duplicate check in add and by
	 * isSupportedFormat.
	 */
	private List<String> m_supportFormatList = null;
	
	public ViewerFormatCollection()
	{
	       this.m_formatsCollection = new ArrayList<ViewerFormat>();
	       this.m_supportFormatList = new ArrayList<String>();
	}

	@Override
	/**
	 * Returns the # of formats in the collection
	 */
	public int size() {
		if (m_formatsCollection == null)
			return 0;
		return m_formatsCollection.size();
	}

	@Override
	public boolean isEmpty() {
		if (m_formatsCollection == null)
			return true;
		return m_formatsCollection.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		if (m_formatsCollection == null)
			return false;
		return m_formatsCollection.contains(o);
	}

	@Override
	public Iterator<ViewerFormat> iterator() {
		if (m_formatsCollection == null)
			return null;
		return m_formatsCollection.iterator();
	}

	@Override
	public ViewerFormat[] toArray() {
		if (m_formatsCollection == null)
			return null;
		// The array is sized exactly, so the list's toArray fills it in place, and that same array
		// is returned.
		ViewerFormat[] array = new ViewerFormat[m_formatsCollection.size()];
		m_formatsCollection.toArray(array);
		return array;

	}

	@Override
	public <T> T[] toArray(T[] a) {
		if (m_formatsCollection == null)
			return null;
		return null;
	}

	@Override
	public boolean add(ViewerFormat e) 
	{
		boolean bRtn = false;
		// Duplicates are judged by format name alone. Adding a second mapping for tiff returns
		// false and leaves the size at 1, even if its viewer differs. e must not be null, and a
		// null format name is accepted once, like any other name.
		if (!m_supportFormatList.contains(e.getFormatName()))
		{
			bRtn = m_formatsCollection.add(e);
			m_supportFormatList.add(e.getFormatName());
		}
		return bRtn;
	}

	@Override
	public boolean remove(Object o) 
	{
		boolean bRtn = false;
		// o must be a ViewerFormat, or the cast throws ClassCastException. ViewerFormat does not
		// override equals, so the list removes only the very same instance.
		ViewerFormat format = (ViewerFormat)o;
		if (m_formatsCollection == null)
			return bRtn;
		if (m_supportFormatList.contains(format.getFormatName()))
		{
			bRtn = m_formatsCollection.remove(format);
			m_supportFormatList.remove(format.getFormatName());
		}
		return  bRtn;
	}

	@Override
	public boolean containsAll(Collection<?> c) 
	{
		boolean bRtn = false;
		if (m_formatsCollection == null)
			return bRtn;
		return m_formatsCollection.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends ViewerFormat> c) 
	{
		boolean bRtn = false;
		if (m_formatsCollection == null)
			return bRtn;
		// Unlike add, this appends every element of c and its name without checking for a repeated
		// format name.
		bRtn = m_formatsCollection.addAll(c);
		Iterator<? extends ViewerFormat> it = null;
		for (it = c.iterator(); it.hasNext();)
		{
			 ViewerFormat format = it.next();
			 m_supportFormatList.add(format.getFormatName());
		}	
		return bRtn;
	}

	@Override
	public boolean removeAll(Collection<?> c) 
	{
		boolean bRtn = false;
		if (m_formatsCollection == null)
			return bRtn;
		bRtn = m_formatsCollection.removeAll(c);
		Iterator<?> it = null;
		for (it = c.iterator(); it.hasNext();)
		{
			 // Each element of c is cast to ViewerFormat, so c must hold only mappings.
			 ViewerFormat format = (ViewerFormat)it.next();
			 m_supportFormatList.remove(format.getFormatName());
		}	
		return bRtn;
	}

	@Override
	public boolean retainAll(Collection<?> c) 
	{
		boolean bRtn = false;
		if (m_formatsCollection == null)
			return bRtn;
		else
		{
			bRtn = m_formatsCollection.retainAll(c);
			// The name list is rebuilt from the mappings that remain, which keeps the two lists in
			// step.
			m_supportFormatList.clear();
			for (ViewerFormat format : m_formatsCollection)
				m_supportFormatList.add(format.getFormatName());
			return bRtn;
		}
	}

	@Override
	public void clear() {
		if (m_formatsCollection == null)
			return;
		else
		{
			m_formatsCollection.clear();
			m_supportFormatList.clear();
		}
		
	}
	
	/**
	 * Checks to see if documents of this format
	 * are display-able by this imaging app
	 */
	public boolean isSupportedFormat(String format)
	{
		boolean bRval = false;
		
		if (m_supportFormatList == null || m_supportFormatList.size() == 0)
			return false;
		
		// This is an exact, case-sensitive match against the names of the held mappings; for
		// example, tiff does not match TIFF.
		bRval = m_supportFormatList.contains(format);
		return bRval;
	}
	
	public Object clone() throws CloneNotSupportedException 
	{
		
		ViewerFormatCollection newFormatCollection = (ViewerFormatCollection)super.clone();
		// the copy gets its own lists instead of sharing this collection's
		newFormatCollection.m_formatsCollection = new ArrayList<ViewerFormat>();
		newFormatCollection.m_supportFormatList = new ArrayList<String>();
	   
		ViewerFormat format = null;
		for (int i = 0;i < m_formatsCollection.size();i++)
		{
			format = (ViewerFormat) m_formatsCollection.get(i).clone();
			// Each mapping is cloned and passed through add, which also fills the copy's name
			// list; a mapping that repeats an earlier format name is not copied.
			newFormatCollection.add(format);
		}	
	
		
		return (Object)newFormatCollection;
	}


}
