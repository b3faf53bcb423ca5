package com.seldevia.web.formext.control.cluster;

import com.seldevia.services.cluster.IDocument;

import java.util.Iterator;

/**
 * Interface for the Document Extractor component responsible for converting
 * an instance of an Object to an IDocument object.
 */
public interface IDocumentExtractor
{
    
    /**
     * Converts the content of the Object argument into an IDocument object from
     * which we are able to extract the cluster content.
     * 
     * @param documentObject The object from which to construct the IDocument object. 
     * @return The IDocument instance.
     */
    public IDocument convertObjectToIDocument(Object documentObject);
    
    /**
     * Converts an Object instance that is iterable into objects compatible
     * with IDocument and iterates over all elements.
     * 
     * @param documentResultObject The iterable object holding the documents.
     * @return The Iterator over the converted objects.
     */
    public Iterator convertObjectToIDocumentIterator(Object documentResultObject);

}
