// Stand-in for the imaging services library: the exception of the annotation service.
package com.seldevia.services.imaging.annotationservice;

public class AnnotationServiceException extends Exception
{
    public AnnotationServiceException(String message)
    {
        super(message);
    }

    public AnnotationServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
