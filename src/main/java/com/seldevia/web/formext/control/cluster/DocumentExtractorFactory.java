package com.seldevia.web.formext.control.cluster;

/**
 * A simple factory class to ease the creation of the IDocumentExtractor objects.
 */
public class DocumentExtractorFactory
{
    /**
     * Construct and return an instance of {@link IDocumentExtractor} 
     * which extracts IDocument objects from an IDfResultsSet object.
     * 
     * @return instance of ResultsSetDocumentExtractor 
     */
    public static IDocumentExtractor createIDfResultsSetDocumentExtractor()
    {
        // Returns a new extractor on each call; no instance is shared between callers.
        return new ResultsSetDocumentExtractor();
    }
}
