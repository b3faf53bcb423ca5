package com.seldevia.web.formext.control.cluster;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cluster.ICluster;
import com.seldevia.services.cluster.IDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This component represents the default implementation of the IDocumentExtractor
 * interface.
 */
public class ResultsSetDocumentExtractor implements IDocumentExtractor
{
    /**
     * Joins the values of repeating attributes, e.g. "a" and "b" give "a,b". A value that itself
     * contains a comma cannot be told apart after joining.
     */
    private final static String REPEATING_VALUE_SEPARATOR = ",";
    
    /**
     * Converts an IDfResultEntry object received as an Object argument into
     * an instance of {@link IDocument} from which a Cluster can extract the 
     * properties. 
     * 
     * @param documentObject A DFC IDfResultEntry instance.
     * @return an instance of {@link IDocument}
     */
    public IDocument convertObjectToIDocument(Object documentObject)
    {
        // The assertion only runs when assertions are enabled; otherwise a wrong argument type
        // fails at the cast with ClassCastException.
        assert (documentObject instanceof IDfResultEntry) : "The object to convert must be an IDfResultEntry";
        
        final IDfResultEntry entry = (IDfResultEntry)documentObject;        
        return new ResultEntryToIDocumentWrapper(entry);
    }

    /**
     * Converts an IDfResultsSet object received as an Object argument into
     * an iterator over {@link IDocument} instances from which a Cluster can
     * extract the properties. 
     * 
     * @param documentResultObject A DFC IDfResultsSet instance.
     * @return an instance of {@link Iterator}.
     */
    public Iterator convertObjectToIDocumentIterator(Object documentResultObject)
    {
        assert (documentResultObject instanceof IDfResultsSet) : "The object to convert must be an IDfResultsSet";

        final IDfResultsSet resultSet = (IDfResultsSet)documentResultObject;
        // Rewinds the caller's set, so iteration starts at the first entry even if the set was
        // read before. The iterator wrapper relies on this, since its constructor advances once
        // right away.
        resultSet.reset();
        
        return new IDfResultsSetToIDocumentIteratorWrapper(resultSet);        
    }
    
    /**
     * Converts an {@link ICluster} (representation of iDocuments) into an
     * equivalent IDfResultsSet.
     * 
     * @param cluster
     * @return the converted result set
     */
    public static IDfResultsSet convertIClusterToIDfResultsSet(final ICluster cluster)
    {
        return new IClusterToResultsSetWrapper(cluster);
    }    
    
    /**
     * Converts an {@link IDocument} into the equivalent DFC {@link IDfResultEntry}.
     * 
     * @param document
     * @return the wrapped result entry
     */
    public static IDfResultEntry convertIDocumentToResultEntry(IDocument document)
    {
        // Works only for documents created by this extractor; any other IDocument implementation
        // fails with ClassCastException.
        return ((ResultEntryToIDocumentWrapper)document).getResultEntry();
    }
    
    /**
     * A simple wrapper class to encapsulate the results set of a Cluster.
     */
    private static class IClusterToResultsSetWrapper implements IDfResultsSet
    {
        private ICluster m_cluster;
        private Iterator m_it;
        private IDfResultEntry m_currentResult;
        
        /**
         * The cluster must be non-null and hold at least one document, because reset reads the
         * first document without checking hasNext.
         */
        public IClusterToResultsSetWrapper(final ICluster m_cluster)
        {
            this.m_cluster = m_cluster;     
            reset();
        }

        /**
         * {@inheritDoc}
         */
        public boolean next()
        {
            if (m_it.hasNext())
            {
                final IDocument doc = (IDocument)m_it.next();
                m_currentResult = convertIDocumentToResultEntry(doc);
                return true;
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public IDfResultEntry getResult()
        {
            return m_currentResult;
        }

        /**
         * {@inheritDoc}
         */
        public void reset()
        {
            m_it = m_cluster.getDocuments();
            final IDocument doc = (IDocument)m_it.next();
            m_currentResult = convertIDocumentToResultEntry(doc);            
        }

        /**
         * {@inheritDoc}
         */
        public IDfResultEntry getResultAt(int position)
        {
            // walks the documents from the start up to the position
            final Iterator it = m_cluster.getDocuments();
            for (int i=0; i<position; i++)
            {
                it.next();
            }
            final IDocument doc = (IDocument)it.next();
            return convertIDocumentToResultEntry(doc);
        }

        /**
         * {@inheritDoc}
         */
        public IDfResultEntry getResultByKey(String strKey) throws DfException
        {
            // linear search over all documents of the cluster
            final Iterator it = m_cluster.getDocuments();
            // Returns the first entry whose key equals strKey, or null when none matches.
            while (it.hasNext())
            {
                final IDocument doc = (IDocument)it.next();
                final IDfResultEntry entry = convertIDocumentToResultEntry(doc);
                
                if (entry.getKey().equals(strKey))
                {
                    return entry;
                }
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public int size()
        {
            return m_cluster.size();
        }
        
    }
    
    /**
     * A simple wrapper class which encapsulates the IDfResultsSet for a list where
     * every element is of type IDocument.
     */
    private class IDfResultsSetToIDocumentIteratorWrapper implements Iterator
    {
        private IDfResultsSet m_resultsSet;
        private boolean       m_hasNext;
        
        public IDfResultsSetToIDocumentIteratorWrapper(IDfResultsSet resultsSet)
        {
            this.m_resultsSet = resultsSet;
            // Reads one entry ahead: the constructor moves to the first entry, and next returns
            // the current entry before advancing. hasNext reports the outcome of the last advance.
            m_hasNext = resultsSet.next();
        }

        /**
         * Calls are silently ignored; nothing is removed from the underlying result set.
         */
        public void remove()
        {
            // does not implement
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasNext()
        {
            return m_hasNext;
        }

        /**
         * {@inheritDoc}
         */
        public Object next()
        {
            // The entry must be fetched before advancing; swapping the two lines would return the
            // following entry and skip the first.
            final IDfResultEntry entry = m_resultsSet.getResult();
            m_hasNext = m_resultsSet.next();
            
            // Each call wraps a new object with its own empty cluster list, so clusters added to
            // one returned document are not seen on a later wrapper of the same entry.
            return convertObjectToIDocument(entry);
        }
    }

    /**
     * The implementation of the Document interface specific to the DFC
     * IDfResultEntry implementation.
     */
    private class ResultEntryToIDocumentWrapper implements IDocument
    {
        private IDfResultEntry m_resultEntry;
        /**
         * Clusters are kept in insertion order, and adding the same cluster twice stores it twice.
         */
        private List<ICluster> m_clusters;
        
        public ResultEntryToIDocumentWrapper(final IDfResultEntry resultEntry)
        {
            this.m_resultEntry = resultEntry;
            this.m_clusters = new ArrayList<ICluster>();
        }

        /**
         * {@inheritDoc}
         */
        public void addCluster(ICluster cluster)
        {
            m_clusters.add(cluster);
        }

        /**
         * {@inheritDoc}
         */
        public void clearClusters()
        {
            m_clusters.clear();            
        }

        /**
         * {@inheritDoc}
         */
        public Iterator getAllAttributeNames()
        {
            final IDfEnumeration enumeration = m_resultEntry.enumAttrs();
            return new EnumerationToIteratorWrapper(enumeration);
        }

        /**
         * {@inheritDoc}
         * 
         * Returns null if the attribute is not present in the result entry.
         */
        public String getAttribute(String strAttributeName) throws IllegalArgumentException
        {
            String attributeValue = null;
            
            if (m_resultEntry.hasAttr(strAttributeName)) 
            {
                // Every data type other than the time case goes through getAllRepeatingStrings, so
                // single and repeating values both come back as one string.
                final int dataType = m_resultEntry.getValue(strAttributeName).getDataType(); 
                switch (dataType)
                {
                    // time values
                    case 4:
                        attributeValue = getTime(m_resultEntry, strAttributeName);
                        break;
                    default:
                        attributeValue = m_resultEntry.getAllRepeatingStrings(strAttributeName, REPEATING_VALUE_SEPARATOR);
                        break;
                }
            }
            
            return attributeValue;
        }

        /**
         * {@inheritDoc}
         */
        public Iterator getClusters()
        {
            return m_clusters.iterator();
        }

        /**
         * {@inheritDoc}
         */
        public int getScore()
        {
            // does not implement, always returns 0
            return 0;
        }

        public IDfResultEntry getResultEntry()
        {
            return m_resultEntry;
        }
    }    
    
    /**
     * A simple component implementing Iterator which wraps an IDfEnumeration.
     */
    private class EnumerationToIteratorWrapper implements Iterator
    {
        private IDfEnumeration m_enumeration;
        
        public EnumerationToIteratorWrapper(IDfEnumeration enumeration)
        {
            this.m_enumeration = enumeration;
        }

        /**
         * {@inheritDoc}
         */
        public void remove()
        {
            // does not implement
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasNext()
        {
            return m_enumeration.hasMoreElements();
        }

        /**
         * {@inheritDoc}
         */
        public Object next()
        {
            return m_enumeration.nextElement();
        }
    }

    /**
     * Extract the time from the result entry as long, possibly handling the
     * repeating times as well.
     */
    private String getTime(IDfResultEntry resultEntry, String attributeName)
    {
        String time;
        
        // Times are written as milliseconds since the epoch, e.g. the epoch and one day later give
        // "0,86400000". A repeating attribute with no values gives an empty string.
        if (resultEntry.isAttrRepeating(attributeName))
        {
            StringBuilder bld = new StringBuilder();
            
            final int valuesSize = resultEntry.getValueCount(attributeName);
            for (int i=0; i<valuesSize; i++)
            {
                final long timeAsLong = resultEntry.getRepeatingTime(attributeName, i).getDate().getTime();
                bld.append(timeAsLong);
                if (i < valuesSize-1)
                    bld.append(REPEATING_VALUE_SEPARATOR);
            }
            
            time = bld.toString();
        }
        else
            time = String.valueOf(resultEntry.getValue(attributeName).asTime().getDate().getTime());
        
        return time;
    }

}
