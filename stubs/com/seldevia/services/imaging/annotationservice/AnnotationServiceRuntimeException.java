// Stand-in for the imaging services library: the unchecked exception of the annotation service.
package com.seldevia.services.imaging.annotationservice;

public class AnnotationServiceRuntimeException extends RuntimeException
{
    public AnnotationServiceRuntimeException(String message)
    {
        super(message);
    }

    public AnnotationServiceRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
