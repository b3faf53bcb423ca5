package com.seldevia.web.virtuallink;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Resolves virtual link paths to docbase content.
 */


public class ContentResolver
{

    /**
     * Cache of dm_format rows keyed by docbase name, filled once per docbase for the life of the
     * class and shared by all callers without synchronisation.
     */
    private static HashMap g_formats = new HashMap();

    /**
     * Retrieves the docbase sysobject pointed by the virtual link request
     * @param session IDfSession
     * @param virtualLinkPath String
     * @param rootPaths Iterator
     * @return VirtualLinkContent - Wrapper for the content returned by the virtual link
     */
    public static VirtualLinkContent getDocbaseContent(IDfSession session, String virtualLinkPath, Iterator rootPaths)
    {
        IDfSysObject sysobject = null;
        // A wrapper is always returned; a failed lookup shows up as a null sysobject, not a null
        // result.
        VirtualLinkContent resolver = new VirtualLinkContent(virtualLinkPath);

        // Root paths are tried in order when any exist; otherwise the path is looked up as given.
        if ( rootPaths != null && ( rootPaths.hasNext() ) ) {
            sysobject = getObjectByPathUsingRootPaths(rootPaths, session, resolver);
        }
        else {
            try {
                sysobject = getObjectByPath(session, virtualLinkPath);
            } catch (DfException e) {
                sysobject = null;
            }
        }
        resolver.setSysObject(sysobject);
        return resolver;
    }

    private static IDfSysObject getObjectByPath(IDfSession session, String objPath) throws DfException {


        IDfSysObject sysObject = (IDfSysObject)session.getObjectByPath(objPath);

        // Fallbacks in order: drop the last extension recursively ("/a/b.htm.x" tries "/a/b.htm"
        // then "/a/b"), then look for a non-current version.
        if (sysObject == null) {
            // Second attempt to get the object by sub-path, if we find a '.' in the string
            int lastDotPos = objPath.lastIndexOf(".");
            if (lastDotPos > objPath.lastIndexOf("/") + 1) {
                sysObject = getObjectByPath(session, objPath.substring(0, lastDotPos));
            }
            if (sysObject == null) {
                sysObject = getNonCurrentObjectByPath(session, objPath);
            }
        }
        return sysObject;

    }

    /**
     * This methos is same as session.getObjectByPath(). The difference is it queries to get non-current one
     * if the curren one is not available
     */
    private static IDfSysObject getNonCurrentObjectByPath(IDfSession session, String objPath) throws DfException
    {
        IDfSysObject retObject = null;
        IDfId folderId = null;
        IDfId idToFetch = null;

        IDfCollection collection = null;

        String obj_name = null;

        int objectPathIndex = objPath.lastIndexOf("/");
        // A path with no slash after the first character is not searched and yields null.
        if(objectPathIndex > 0){
            String folderPath = objPath.substring(0, objectPathIndex);
            // quotes are doubled to keep them inside the DQL string literal
            String folderQualification = "dm_folder where any r_folder_path='"
                    + folderPath.replace("'", "''") + "'";
            folderId = session.getIdByQualification(folderQualification);
            obj_name = objPath.substring(objectPathIndex + 1, objPath.length());
            if (folderId == null || obj_name == null)
            {
                return null;
            }
            try
	    {
            StringBuffer dql = new StringBuffer(128);
            // Version labels are sorted descending and only the first row is used.
            dql.append("SELECT r_object_id, r_version_label FROM ")
			.append("dm_sysobject (all) ").append("WHERE object_name ='")
			.append(obj_name.replace("'", "''")).append("'")
			.append(" and any i_folder_id='")
			.append(folderId).append("'")
                        .append(" order by r_version_label desc");
		IDfQuery query = DfcUtils.getClientX().getQuery();
		query.setDQL(dql.toString());
		collection = query.execute(session, IDfQuery.DF_READ_QUERY);
		// if pass a query that retuns no result collection is null
		if (collection != null && collection.next()) {
			idToFetch = collection.getId("r_object_id");
		}
            if (idToFetch != null)
            {
                // "(all)" is required so the non-current version found above can be fetched.
                retObject = (IDfSysObject)session.getObjectByQualification("dm_sysobject (all) where r_object_id='" + idToFetch.toString() + "'");
            }
            if (retObject == null) {
                // retry without the extension of the object name
                int lastDotPos = obj_name.lastIndexOf(".");
                if (lastDotPos > 0) {
                    // The name's extension is removed and the whole lookup repeated, e.g.
                    // "/f/a.b.htm" then "/f/a.b".
                    retObject = getNonCurrentObjectByPath(session, objPath.substring(0, objectPathIndex + 1 + lastDotPos));
                }
            }
	    }
		 catch (DfException e) {
			 // Query errors are only traced; null is returned.
			 if (Trace.VIRTUALLINKMATCHING)
		                Trace.println("DFCError: "+e.getMessage());
		        } finally {
		            if (collection != null) {
		                collection.close();
		            }
		        }
        }
        return retObject;
    }


    /**
     * Retrieves the docbase sysobject pointed by the virtual link request using the rootpaths specified by the administrator
     * @param rootPaths Iterator
     * @param session IDfSession
     * @param resolver VirtualLinkContentSysObject wrapper
     * @return IDfSysObject
     */
    private static IDfSysObject getObjectByPathUsingRootPaths(Iterator rootPaths, IDfSession session, VirtualLinkContent resolver)
    {
        IDfSysObject sysobject = null;

        // The content resolution algorithm first uses the root paths
        String objectPath = resolver.getFilePath();

        // The first root path that resolves wins and its full path is stored so later partial
        // matching starts there.
        while ( rootPaths.hasNext() ) {
            String rootPath = (String)rootPaths.next();
            // root paths without a leading slash are skipped
            if(rootPath.charAt(0) != '/') {
                if (Trace.VIRTUALLINKMATCHING)
                        Trace.println("Skipping virtual document path : " + rootPath + objectPath + " as it does not begin with a leading slash");
                continue;
            }
            try{
                if(rootPath.length() == 1){
                    // "/" becomes "" so the joined path does not start with "//".
                    rootPath = "";
                }
                String pathToTest = rootPath + objectPath;
                sysobject = getObjectByPath(session, pathToTest);

                if(sysobject != null) {
                    // Store the docbase file path that was used to resolve the appropriate dm_object
                    resolver.setResolvedPath(pathToTest);
                    break;
                }
            }
            catch (DfException e) {
                if (Trace.VIRTUALLINKMATCHING)
                        Trace.println("Could not resolve path: " + rootPath + objectPath + " Exception: " + e.getMessage());
            }
        }
        return sysobject;
    }


    public static void resolveContentFormat(VirtualLinkContent resolver, String contentFormat, IDfSession session) throws DfException
    {
        String [] fileFormats = null;
        // An explicit format is the only one tried; otherwise the formats come from the file
        // extension.
        if (contentFormat != null)
        {
            fileFormats = new String[1];
            fileFormats[0] = contentFormat;
        } else
            fileFormats = getFileFormats(resolver.getFilePath(),
                    session);
        IDfFormat format = null;
        String filePath = null;
        IDfSysObject resolvedSysObject = resolver.getSysObject();
        if(fileFormats != null && fileFormats.length > 0) {
            for(int index=0; index < fileFormats.length; index++)
            {
                try {
                    // The first format that can be exported wins; a failure moves on to the next.
                    filePath = resolvedSysObject.getFileEx(null, fileFormats[index], 0, false);
                    format = resolvedSysObject.getSession().getFormat(fileFormats[index]);
                    break;
                } catch (DfException de) {
                    // do nothing. We need to try getting the right export file type
                }
            }
        }
        // With no usable format, the object's own format and primary content are used; a
        // DfException here propagates.
        if(filePath == null){
            format = resolvedSysObject.getFormat();
            filePath = resolvedSysObject.getFile(null);
        }
        resolver.setFormat(format);
        resolver.setFilePath(filePath);
    }

    /**
     * If a format exists for the virtuallink it returns an array containing it, or null
     * otherwise.
     * @param fileName String
     * @return String[]
     */
    private static String[] getFileFormats(String fileName, IDfSession session) throws DfException{
        String[] fileFormats = null;
        // A leading dot, as in ".htaccess", is not taken as an extension.
        int lastDotPos = fileName.lastIndexOf(".");
        if (lastDotPos > 0) {
            fileFormats = getFormatsByFileExtension(fileName.substring(lastDotPos + 1), session);
        }
        return fileFormats;
    }


    /**
     * Checks all the DosExtensions that are mapped to right Formats
     * @param inputFileExtension String
     * @param session IDfSession
     * @return Format Names
     * @throws DfException
     */
    public static String[] getFormatsByFileExtension(String inputFileExtension, IDfSession session) throws DfException
    {
        if(inputFileExtension == null || inputFileExtension.length() == 0)
            return null;
        String [] formatNames = null;
        LinkedList foundValues = null;
        String formatName = null;
        Map[] formatAttrs = null;
        formatAttrs = queryFormats(session);
        for (int i = 0; i < formatAttrs.length; i++)
        {
            Map map = formatAttrs[i];
            String dosExtension = (String)map.get("dos_extension");
            // if the dos_extension matches inputFileExtension
            // then get the format name and convert it into string array
            if (dosExtension != null  && dosExtension.equals(inputFileExtension)){
                formatName =  (String)map.get("name");
                if(foundValues == null) {
                    foundValues = new LinkedList();
                }
                foundValues.add(formatName);
                break;
            }


        }
        if (foundValues == null) {
            return null;
        }
        else {

            formatNames = new String[foundValues.size()];
            foundValues.toArray(formatNames);

        }

        return formatNames;
    }

    /**
     * Cache all the format stuff in the g_formats map.
     * @param session IDfSession
     * @throws DfException
     * @return Map[]
     */
    private static Map[] queryFormats(IDfSession session) throws DfException
    {
        String docbaseName = session.getDocbaseName();
        Map[] formatAttrs = (Map[]) g_formats.get(docbaseName);
        if (formatAttrs == null)
        {
            // DISTINCT is used as dm_format type contains duplicate values.
            String query = "SELECT DISTINCT * FROM dm_format";
            IDfQuery dfQuery = new DfClientX().getQuery();
            dfQuery.setDQL(query);
            IDfCollection fmtCol = null;
            List fmtList = new LinkedList();
            try
            {
                fmtCol = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
                while (fmtCol.next())
                {
                    int attrCount = fmtCol.getAttrCount();
                    // +1 for safety
                    Map m = new HashMap(attrCount + 1, 1);
                    for (int i = 0; i < attrCount; i++)
                    {
                        String name = fmtCol.getAttr(i).getName();
                        String val = fmtCol.getString(name);
                        m.put(name, val);
                    }
                    fmtList.add(m);
                }
            }
            finally
            {
                if (fmtCol != null)
                    fmtCol.close();
            }
            formatAttrs = new Map[fmtList.size()];
            fmtList.toArray(formatAttrs);
            // Two first calls for the same docbase may both query; the later result replaces the
            // earlier.
            g_formats.put(docbaseName, formatAttrs);
        }
        return formatAttrs;
    }

    /**
     * This method tries to get docbase object by matching the path everytime till it
     * finds a match, it cuts off the last path segment until the match is found.
     * @param session IDfSession
     * @param resolver VirtualLinkContent holding the docbase path
     * @return the longest existing docbase path, or an empty string
     */
    public static String getExistingDocbasePath(IDfSession session, VirtualLinkContent resolver)
    {
        IDfPersistentObject docbaseObject = null;

        // Default, use the resolver->getFilePath() value, since this has the relative docbase path as it was
        // earlier divvied-up in creating the VirtualLinkContent Object
        String partialDocbasePath = resolver.getFilePath();

        // If we have a value for the docbase path resolved from the Root Paths, then use it instead
        partialDocbasePath = resolver.getResolvedPath() == null ? partialDocbasePath : resolver.getResolvedPath();

        // Trimmed one segment at a time: "/a/b/c" tries "/a/b", then "/a", then "". The object
        // variable is not reset, so it stays null until a match ends the loop.
        while(partialDocbasePath.length() > 0)
        {
            try
            {
                docbaseObject = session.getObjectByPath(partialDocbasePath);
                if ( Trace.VIRTUALLINKMATCHING )
                    Trace.println("The partial match docbase path tried is : " + partialDocbasePath);
            } catch (DfException e) {
                if ( Trace.VIRTUALLINKMATCHING )
                    Trace.println("Could not partially match the docbase path: " + partialDocbasePath);
            }
            if ( docbaseObject == null)
            {
                int lastForwardSlashPos = partialDocbasePath.lastIndexOf('/');
                if ( lastForwardSlashPos > 0 )
                {
                    partialDocbasePath = partialDocbasePath.substring(0, lastForwardSlashPos);
                }
                else
                {
                    partialDocbasePath = "";
                }
            }
            else
            {
                if ( Trace.VIRTUALLINKMATCHING )
                    Trace.println("Successfully matched the partial docbase path: " + partialDocbasePath);
                break;
            }
        }
        return partialDocbasePath;
    }

}
