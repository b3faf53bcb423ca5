package com.seldevia.web.preset;

import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** Helper class that intersects configured Preset selections with a master list.
 */
class SelectionIntersector
{
	/** a List<Entry> with the master selection */
	private List<Entry>            m_masterList = null;
	
	/** a Factory for Entry elements to be used for this selection */
	private Entry.IFactory   m_entryFactory = null;
	
	/** a Entry Comparator used to compare Entries of the list*/
	private Comparator<Entry>        m_entryComparator = null;
	
	/** a Validator to ensure an entry is valid for use*/
	private Entry.IValidator m_entryValidator = null;
	
	/** the base path for building the selection lookup path */
	private String           m_configBasePath = null;
	/** the specific part of the path to the preset_item that holds the collection
	 * of selection items.
	 */
	private String           m_presetBasePath = null;
	
	/** the id of the preset item to be considered in the lookup path */
	private String           m_presetItemId = null;
	/** the Context to use for the lookup */
	private Context          m_context = null;
	
	/**C'tor....        
	 * @param configBasePath is the base path for building the selection lookup path    
     * @param presetBasePath is the specific part of the path to the preset_item that holds the collection
     *  of selection items.   
     * @param presetItemId is the id of the preset item to be considered in the lookup path  
     * @param context is the Context used for the lookup  
	 */
	SelectionIntersector(String configBasePath,
						 String presetBasePath,
						 String presetItemId,
						 Context context,
						 Entry.IFactory entryFactory,					
						 Comparator<Entry> entryComparator, 
						 Entry.IValidator entryValidator  )
	{
	   m_configBasePath = configBasePath;
	   m_presetBasePath = presetBasePath;
	   m_presetItemId = presetItemId;
	   m_context = context;
	   m_entryFactory = entryFactory;
	   m_entryComparator = entryComparator;
	   m_entryValidator = entryValidator;
	 
	}
	
	/** setter for the master list...    
	 * @param intersectionEntryList is a <code>List<Entry></code> of entries
	 */
	void setMasterList(List<Entry> intersectionEntryList)
	{
	    m_masterList = intersectionEntryList;
	}
	
	/**Produces the intersection of the master list with the configured selection entries.      
	 * @return the intersected list
	 */
	List<Entry> getIntersection()
	{
	    if (m_masterList == null)
	    {
	    	// An empty master list means no filtering: configured entries are taken as they stand.
	    	m_masterList = Collections.emptyList();
	    }

        // Without a base path no lookup is possible, so the master list is returned unchanged.
        if (m_configBasePath == null)
	    {
	        return m_masterList;
	    }
	   
	    // Lookup the preset_item in the config data
	    List<Entry> entryVec = new ArrayList<Entry>();
	    
	    // Loop through each entry and get name and owner_name
	    boolean bGetValue = false; // Set once any configured entry is found
        String lookupPath = PresetUtils.getSelectionLookupPath(m_configBasePath, m_presetBasePath, m_presetItemId);
        
        if (lookupPath != null)
        {
            IConfigElement candidateEntryNode = ConfigService.getConfigLookup().lookupElement(lookupPath, m_context);
           
            if (candidateEntryNode != null)
            {
                Iterator candidateEntryUnitIterator = candidateEntryNode.getChildElements("entry");
        
                while (candidateEntryUnitIterator.hasNext())
                {
                    // Gets the entry with a name and an owner name if available
                    bGetValue = true;
                    IConfigElement candidateEntryUnitNode = (IConfigElement)candidateEntryUnitIterator.next();
                      
                    Entry candidateEntryUnit =  m_entryFactory.newInstance(candidateEntryUnitNode);
    
                    // Intersect if there is more than one list. The master list
                    // holds the values.
                    if (m_masterList.isEmpty())
                    {
                    	entryVec.add(candidateEntryUnit);
                    }
                    else
                    {
                        // A configured entry may match several master entries; all are added, so
                        // duplicates can appear when entries overlap.
                        List<Entry> subEntryVec = getIntersectedMasterList( candidateEntryUnit );
                        
                        if (subEntryVec.size() > 0)
                        {
                            entryVec.addAll(subEntryVec);    
                        }
                    }
                }
            }
        }
        
        if (Trace.PRESET && !bGetValue)
        {
            Trace.println("SelectionIntersector: Preset element not found in: " + lookupPath + " with context " + m_context.toString());    
        }
        
        List<Entry> resultEntryVec =null;
        if (m_masterList.isEmpty())
        {
           // Master list is empty so we make it the result we found so far.
        	if (m_entryValidator != null)
        	{
        		// The validator works on arrays, so the list is converted and the result copied
        		// back in validated order.
        		Entry[] arrayForValidation = entryVec.toArray(new Entry[0]);
        		Entry[] validatedArrayEntry = m_entryValidator.validate(arrayForValidation);
        		resultEntryVec = new ArrayList<Entry>();

                for (Entry toAdd: validatedArrayEntry)
                {
                	resultEntryVec.add(toAdd);
                }
        	}
            else
            {
            	// Without a validator the configured entries gathered above are taken as they
            	// stand.
            	resultEntryVec = entryVec;
            }
        }
        else if (entryVec.isEmpty())
        {
            // When no configured entry matches, or none are configured, the whole master list is
            // kept rather than an empty result.
            resultEntryVec = m_masterList;
        }
        else
        {
        	resultEntryVec = entryVec;
        }
        
        return resultEntryVec;
	}
	
    /** Returns the entries of the master list that the entry comparator considers
     * equal to the specified candidate entry.
     */
     private List<Entry> getIntersectedMasterList(Entry candidateEntryUnit)
     {
    	List<Entry> effectiveEntryList = new ArrayList<Entry>();
        
        // Iterate through the list
        for ( Entry targetEntryUnit : m_masterList )
        {
            // Equality is decided only by the supplied comparator; a zero result counts as a
            // match.
            if (m_entryComparator.compare( targetEntryUnit, candidateEntryUnit )== 0)
            {
                effectiveEntryList.add(targetEntryUnit);
            }
        }
        
        return effectiveEntryList;
     }
}
