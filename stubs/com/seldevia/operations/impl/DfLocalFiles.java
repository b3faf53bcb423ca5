// Stand-in for the repository client library (operations): local files of the operations: where checked-out and viewed objects were written, file names, attribute values.
package com.seldevia.operations.impl;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.contentpackage.IDfDataValue;
import com.seldevia.operations.contentpackage.impl.DfDataValue;
import com.seldevia.registry.DfClientRegistry;
import com.seldevia.registry.IDfClientRegistry;
import com.seldevia.registry.IDfClientRegistryObject;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DfLocalFiles
{
    /** The checked-out and viewed files, kept for the life of the application. */
    private static final DfClientRegistry s_registry = new DfClientRegistry();

    private DfLocalFiles()
    {
    }

    public static IDfClientRegistry getClientRegistry()
    {
        return s_registry;
    }

    public static void recordCheckedOut(IDfId id, String path)
    {
        if (id != null && path != null)
            s_registry.registerCheckedOutObject(id, path);
    }

    public static String getCheckedOutPath(IDfId id)
    {
        IDfClientRegistryObject entry = id == null ? null : s_registry.getCheckedOutObjectById(id);
        return entry == null ? null : entry.getFilePath();
    }

    public static void forgetCheckedOut(IDfId id)
    {
        if (id != null)
            s_registry.removeCheckedOutObject(id);
    }

    public static void recordViewed(IDfId id, String path)
    {
        if (id != null && path != null)
            s_registry.registerViewedObject(id, path);
    }

    /** The client's folder for the kind of operation (checkout, export ...), else one in the temporary folder. */
    public static File getDefaultDirectory(String kind)
    {
        String dir = null;
        try
        {
            com.seldevia.fc.client.IDfClientRegistry folders = new DfClientX().getClientRegistry();
            if ("checkout".equals(kind))
                dir = folders.getCheckoutDirectory();
            else if ("export".equals(kind))
                dir = folders.getExportDirectory();
        }
        catch (DfException e)
        {
            dir = null;
        }
        File file = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "repository-" + kind);
        file.mkdirs();
        return file;
    }

    /** The file extension of a repository format, or null. */
    public static String getExtension(IDfSession session, String format) throws DfException
    {
        if (session == null || format == null || format.length() == 0)
            return null;
        IDfFormat dfFormat = session.getFormat(format);
        if (dfFormat == null)
            return null;
        String ext = dfFormat.getDOSExtension();
        return (ext == null || ext.length() == 0) ? null : ext;
    }

    /**
     * A file name for the content of the object: its name (or its id) with the extension of the format.
     * Characters that file systems refuse are replaced; with i18nSafe, so are the non-ASCII ones.
     */
    public static String fileName(IDfSysObject object, String format, boolean useObjectId, boolean i18nSafe) throws DfException
    {
        String name = useObjectId ? object.getObjectId().getId() : object.getObjectName();
        if (name == null || name.length() == 0)
            name = object.getObjectId().getId();
        String ext = getExtension(object.getSession(), format != null ? format : object.getContentType());
        StringBuffer buf = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if ("\\/:*?\"<>|".indexOf(c) >= 0 || c < 32 || (i18nSafe && c > 126))
                buf.append('_');
            else
                buf.append(c);
        }
        name = buf.toString().trim();
        if (name.length() == 0)
            name = object.getObjectId().getId();
        if (ext != null && !name.toLowerCase().endsWith("." + ext.toLowerCase()))
            name = name + "." + ext;
        return name;
    }

    /** A file of the given name in the directory that does not exist yet ("name (2).ext" ...). */
    public static File uniqueFile(File dir, String name)
    {
        File file = new File(dir, name);
        if (!file.exists())
            return file;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 2; ; i++)
        {
            file = new File(dir, base + " (" + i + ")" + ext);
            if (!file.exists())
                return file;
        }
    }

    /** Sets the attribute values kept by a package item (IDfDataValue, or a List of them for repeating ones). */
    public static void setAttributes(IDfSysObject object, Map values) throws DfException
    {
        for (Iterator it = values.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof List)
            {
                List list = (List) value;
                object.removeAll(name);
                for (int i = 0; i < list.size(); i++)
                    appendValue(object, name, (IDfDataValue) list.get(i));
            }
            else
                setValue(object, name, (IDfDataValue) value);
        }
    }

    private static void setValue(IDfSysObject object, String name, IDfDataValue value) throws DfException
    {
        Object v = (value instanceof DfDataValue) ? ((DfDataValue) value).getValue() : (value != null ? value.asString() : null);
        if (v instanceof Boolean)
            object.setBoolean(name, ((Boolean) v).booleanValue());
        else if (v instanceof Integer)
            object.setInt(name, ((Integer) v).intValue());
        else if (v instanceof Double)
            object.setDouble(name, ((Double) v).doubleValue());
        else if (v instanceof IDfTime)
            object.setTime(name, (IDfTime) v);
        else
            object.setString(name, v != null ? v.toString() : "");
    }

    private static void appendValue(IDfSysObject object, String name, IDfDataValue value) throws DfException
    {
        Object v = (value instanceof DfDataValue) ? ((DfDataValue) value).getValue() : (value != null ? value.asString() : null);
        if (v instanceof Boolean)
            object.appendBoolean(name, ((Boolean) v).booleanValue());
        else if (v instanceof Integer)
            object.appendInt(name, ((Integer) v).intValue());
        else if (v instanceof Double)
            object.appendDouble(name, ((Double) v).doubleValue());
        else if (v instanceof IDfTime)
            object.appendTime(name, (IDfTime) v);
        else
            object.appendString(name, v != null ? v.toString() : "");
    }

    /**
     * Writes the content of the object (in the given format, or its own when null) to the file.
     * Throws a DfOperationException (content unavailable) when the repository cannot give it.
     */
    public static void writeContent(IDfSysObject object, File file, String format, String pageModifier) throws DfException
    {
        String path = file.getAbsolutePath();
        File dir = file.getParentFile();
        if (dir != null)
            dir.mkdirs();
        String contentType = object.getContentType();
        String wanted = (format == null || format.length() == 0) ? contentType : format;
        try
        {
            if (pageModifier != null && pageModifier.length() > 0)
                object.getFileEx2(path, wanted, 0, pageModifier, false);
            else if (wanted == null || wanted.equals(contentType))
                object.getFile(path);
            else
                object.getFileEx(path, wanted, 0, false);
        }
        catch (DfException e)
        {
            throw new DfOperationException(DfOperationError.CONTENT_UNAVAILABLE,
                "The content of " + object.getObjectName() + " (" + wanted + ") cannot be read.", e);
        }
    }

    /** Whether the object has content (a content type). */
    public static boolean hasContent(IDfSysObject object) throws DfException
    {
        String contentType = object.getContentType();
        return contentType != null && contentType.length() > 0;
    }

    public static void delete(String path)
    {
        if (path != null)
            new File(path).delete();
    }
}
