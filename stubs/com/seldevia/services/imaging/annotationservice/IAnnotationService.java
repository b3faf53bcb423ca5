// Stand-in for the imaging services library: keeps the annotations users draw on imaging documents.
package com.seldevia.services.imaging.annotationservice;

import com.seldevia.fc.client.IDfService;

import java.io.File;

public interface IAnnotationService extends IDfService
{
    boolean init(String repository, String networkLocation, String options) throws AnnotationServiceException;

    File getAggregatedAnnotationsEx(String objectId, String format) throws AnnotationServiceException;

    void saveAnnotation(File annotation, String objectId, String userName, String format, String annotationName,
                        boolean saveAsAggregatedAnnotation) throws AnnotationServiceException;

    String[] getAnnotationUrlsForUser(String objectId, String userName, String format) throws AnnotationServiceException;

    String getAnnotationForUser(String objectId, String userName, String format) throws AnnotationServiceException;

    String[] getAllAnnotations(String objectId, String userName) throws AnnotationServiceException;
}
