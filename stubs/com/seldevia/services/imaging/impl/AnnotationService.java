// Stand-in for the imaging services library: keeps annotations of documents as dmc_annotation objects.
package com.seldevia.services.imaging.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.imaging.annotationservice.AnnotationServiceException;
import com.seldevia.services.imaging.annotationservice.IAnnotationService;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An annotation: annotated_id, annotation_user, annotation_format, aggregated (the merged annotations of all
 * users), its object_name the annotation's name and its content the annotation file. A user sees the
 * annotations of all users.
 */
public class AnnotationService extends AbstractService implements IAnnotationService
{
    static final String TYPE = "dmc_annotation";

    public boolean init(String repository, String networkLocation, String options)
    {
        setDocbase(repository);
        return true;
    }

    private IDfSession s(String objectId) throws DfException
    {
        return session(new DfId(objectId));
    }

    private static byte[] bytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    public File getAggregatedAnnotationsEx(String objectId, String format) throws AnnotationServiceException
    {
        try
        {
            IDfSysObject a = (IDfSysObject) Dql.first(s(objectId), TYPE + " where annotated_id = ? and aggregated = true and annotation_format = ?",
                                                      new DfId(objectId), format);
            if (a == null)
                return null;
            File f = File.createTempFile("annotations", "." + format);
            FileOutputStream out = new FileOutputStream(f);
            try
            {
                out.write(bytes(a.getContent()));
            }
            finally
            {
                out.close();
            }
            return f;
        }
        catch (DfException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
    }

    public void saveAnnotation(File annotation, String objectId, String userName, String format, String annotationName,
                               boolean saveAsAggregatedAnnotation) throws AnnotationServiceException
    {
        try
        {
            IDfSession session = s(objectId);
            IDfSysObject a = (IDfSysObject) Dql.first(session, TYPE + " where annotated_id = ? and annotation_user = ? and annotation_format = ? and aggregated = ?",
                                                      new DfId(objectId), userName, format, Boolean.valueOf(saveAsAggregatedAnnotation));
            if (a == null)
            {
                a = (IDfSysObject) session.newObject(TYPE);
                a.setId("annotated_id", new DfId(objectId));
                a.setString("annotation_user", userName);
                a.setString("annotation_format", format);
                a.setBoolean("aggregated", saveAsAggregatedAnnotation);
            }
            a.setObjectName(annotationName == null ? format : annotationName);
            a.setContentType(format);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] b = bytes(new FileInputStream(annotation));
            content.write(b, 0, b.length);
            a.setContent(content);
            a.save();
        }
        catch (DfException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
    }

    private List<IDfPersistentObject> annotations(String objectId, String format) throws DfException
    {
        if (format == null)
            return Dql.objects(s(objectId), "select r_object_id from " + TYPE + " where annotated_id = ? and aggregated = false", new DfId(objectId));
        return Dql.objects(s(objectId), "select r_object_id from " + TYPE + " where annotated_id = ? and aggregated = false and annotation_format = ?",
                           new DfId(objectId), format);
    }

    /** Links to the content of the annotations (the application's content download servlet). */
    public String[] getAnnotationUrlsForUser(String objectId, String userName, String format) throws AnnotationServiceException
    {
        try
        {
            List<String> out = new ArrayList<String>();
            for (IDfPersistentObject a : annotations(objectId, format))
                out.add("/wdk5-download?objectId=" + a.getObjectId().getId());
            return out.toArray(new String[out.size()]);
        }
        catch (DfException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
    }

    private static String text(IDfPersistentObject a) throws DfException, IOException
    {
        ByteArrayInputStream in = ((IDfSysObject) a).getContent();
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    /** The user's own annotation in the format, or null. */
    public String getAnnotationForUser(String objectId, String userName, String format) throws AnnotationServiceException
    {
        try
        {
            IDfPersistentObject a = Dql.first(s(objectId), TYPE + " where annotated_id = ? and annotation_user = ? and annotation_format = ? and aggregated = false",
                                              new DfId(objectId), userName, format);
            return (a == null) ? null : text(a);
        }
        catch (DfException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
    }

    public String[] getAllAnnotations(String objectId, String userName) throws AnnotationServiceException
    {
        try
        {
            List<String> out = new ArrayList<String>();
            for (IDfPersistentObject a : annotations(objectId, null))
                out.add(text(a));
            return out.toArray(new String[out.size()]);
        }
        catch (DfException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new AnnotationServiceException(e.getMessage(), e);
        }
    }
}
