/*
 * Serves XML application configuration data from the repository to a remote client over HTTP.
 * service takes a session for the current docbase, reads an integer "operation" parameter and
 * dispatches to one of six private handlers. Each handler writes its payload straight to the
 * servlet output stream and returns whether it wrote anything. The session is released before the
 * response is finished: if nothing was written, a single space goes out under an empty-marker
 * content type, and any exception sends its message under an error content type. Lists go out as
 * UTF-8 text of comma-joined pairs separated by semicolons, while content and DTD requests stream
 * raw bytes.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfDocbaseConstants;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.DfXMLDocType;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfXMLDocType;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.DfcUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is the Server side of a Servlet. Its methods are called from the
 * client to retrieve the xml configurations.
 */
public class XMLApplicationUtil extends HttpServlet implements SingleThreadModel
{
    /**
     * Localized message lookup shared by the handlers for the exception texts that end up in error
     * responses.
     */
    private static final NlsResourceBundle s_lookup =
            new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");

    /** Handles a HTTP service call, and returns the output stream data.
     *
     * @param request an HttpServletRequest object
     * @param response an HttpServletResponse object
     * @throws IOException
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The stream is fetched before dispatching, so handler data, the empty marker and the
        // error text all go to this one stream.
        ServletOutputStream outputStream = response.getOutputStream();
        // Default type for handler output; it is replaced only in the empty and error branches
        // below.
        response.setContentType("binary");
        try
        {
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                IDfSession dfSession = null;

                boolean bOutputWritten = false;
                try
                {
                    dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

                    String strOperation = request.getParameter("operation");
                    // A missing or non-numeric parameter throws NumberFormatException, which the
                    // outer catch turns into an error response. A number outside 1 to 6 matches no
                    // case and leaves bOutputWritten false, so the empty marker is sent.
                    int operation = new Integer(strOperation).intValue();

                    switch (operation)
                    {
                        case 1:
                            bOutputWritten = findApplication(request, outputStream, dfSession);
                            break;
                        case 2:
                            bOutputWritten = getAllApplications(outputStream, dfSession);
                            break;
                        case 3:
                            bOutputWritten = getApplicationBytes(request, outputStream, dfSession);
                            break;
                        case 4:
                            bOutputWritten = getDTDBytes(request, outputStream, dfSession);
                            break;
                        case 5:
                            bOutputWritten = getAppSupportDocsObjectNames(request, outputStream, dfSession);
                            break;
                        case 6:
                            bOutputWritten = getObjectAttrValue(request, outputStream, dfSession);
                            break;
                    }
                }
                finally
                {
                    // Releasing in finally returns the session to the manager even when a handler
                    // throws, and it happens before the empty marker is written.
                    if (dfSession != null)
                        sessionManager.release(dfSession);
                }
                if (!bOutputWritten)
                {
                    // The client tells "no data" apart by this content type; the single space
                    // keeps the body from being zero length.
                    response.setContentType("application/x-wdkXferEmpty");
                    outputStream.print(' ');
                    outputStream.flush();
                }
        }
        catch (Exception err)
        {
            response.setContentType("application/x-wdkXferError");
            String errorMessage = err.getMessage();
            // When the exception carries no message, the printed stack trace is sent instead, so
            // the error body is never empty.
            if (errorMessage == null || errorMessage.length() == 0)
            {
                StringWriter writer = new StringWriter();
                err.printStackTrace(new PrintWriter(writer));
                try
                {
                    writer.flush();
                    writer.close();
                    errorMessage = writer.toString();
                }
                catch (IOException e)
                {
                    // Falls back to the exception's toString if closing the writer fails.
                    errorMessage = err.toString();
                }
            }
            outputStream.write(errorMessage.getBytes("UTF-8"));
        }
    }

    /**
     * Works in one of two modes, chosen by whether the decoded appName is non-empty: lookup by
     * application name, or lookup by document type fields.
     */
    private boolean findApplication(HttpServletRequest request, OutputStream os, IDfSession session) throws DfException, IOException
    {
        /*
         * Retrieve configuration application that matches the request and
         * and return a list of configurations satisfying the query.
         */
        boolean returnSingleApp =false;
        String strAppName = request.getParameter("appName");
        // The name arrives Base64 encoded; an empty decoded value switches to the document type
        // branch.
        strAppName = Base64.decode(strAppName);

        // Single-app mode is on only for the literal "true" in any case; an absent parameter means
        // all matches are returned.
        String strReturnSingleApp = request.getParameter("returnSingleApp");
        if(strReturnSingleApp!=null&&strReturnSingleApp.equalsIgnoreCase("true"))
           returnSingleApp = true;

        IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
        xmlUtils.setSession(session);
        String xmlApps = null;
        if(strAppName != null && strAppName.length()>0)
        {
            // The result is a comma-separated string of object ids, which the String overload of
            // makeApplicationList resolves into names.
            xmlApps = xmlUtils.getApplication(strAppName,returnSingleApp) ;
            if(xmlApps != null && xmlApps.length() != 0)
            {
                return makeApplicationList(os,session,xmlApps);
            }
            else
            {
                // An unknown name becomes an exception whose message starts with the name, and
                // service sends it back as an error.
                throw new RuntimeException(strAppName + s_lookup.getString("MSG_INVALID_APPLICATION_NAME",LocaleService.getLocale()));
            }
        }
        else
        {
            String strDtdSystemId = Base64.decode(request.getParameter("dtdSystemId"));
            String strDtdPublicId = Base64.decode(request.getParameter("dtdPublicId"));
            // The root element is taken as sent, while the other three document type fields are
            // Base64 decoded.
            String strRootElement = request.getParameter("rootElement");
            String strSchema = Base64.decode(request.getParameter("schema"));

            IDfXMLDocType xmlDocType = new DfXMLDocType();
            xmlDocType.setDTDSystemId(strDtdSystemId);
            xmlDocType.setDTDPublicId(strDtdPublicId);
            xmlDocType.setRootElement(strRootElement);
            xmlDocType.setSchema(strSchema);

            return makeApplicationList(os,xmlUtils.getApplicationList(xmlDocType),returnSingleApp);
        }
    }


    private boolean getAllApplications(OutputStream os, IDfSession session) throws DfException, IOException
    {
        IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
        xmlUtils.setSession(session);
        // A null name with single mode off asks for every application's ids.
        String xmlApps = xmlUtils.getApplication(null,false);
        return makeApplicationList(os,session,xmlApps);
    }

    /**
     * Turns each list entry into "name,rest;", where the name is the text after the last comma.
     * For example "0b01,MyApp" becomes "MyApp,0b01;". An entry without a comma makes substring(0,
     * -1) throw, which is reported as an error.
     */
    private boolean makeApplicationList(OutputStream os, IDfList applications,boolean returnSingleApp)
            throws DfException, IOException
    {
        // A null or empty list returns false, so service sends the empty marker.
        if (applications == null || applications.getCount() == 0)
            return false; // send EMPTY

        int count = applications.getCount();
        int pos = -1;
        String strApp = null;
        String strAppName = null;
        StringBuffer appBuf = new StringBuffer(count * 3);
        for (int i = 0; i < count ; i++)
        {
            // In single mode the loop stops before the second entry, so only the first is written.
            if((i==1) && returnSingleApp)
                break;

            strApp = applications.getString(i);
            pos = strApp.lastIndexOf(',');
            strAppName = strApp.substring(pos+1);
            appBuf.append(strAppName).append(',').
            append(strApp.substring(0,pos)).append(';');
        }
        os.write(appBuf.toString().getBytes("UTF-8"));
        return true;
    }

    /**
     * Resolves a comma-separated id string into "name,id;" pairs with one repository query, sorted
     * by name.
     */
    private boolean makeApplicationList(OutputStream os, IDfSession session, String applicationIds) throws DfException, IOException
    {
        boolean bOutputWritten = false;
        if (applicationIds != null && applicationIds.length() > 0)
        {
            StringTokenizer token = new StringTokenizer(applicationIds, ",");
            // A string made only of commas yields no tokens and returns false, which produces the
            // empty marker.
            if (token.countTokens() > 0)
            {
                StringBuffer applicationList = new StringBuffer(applicationIds.length() * 3);
                StringBuffer qryBuf = new StringBuffer(applicationIds.length() * 19  + 80);
                qryBuf.append("SELECT r_object_id,object_name,UPPER(object_name) FROM dm_sysobject (ALL) WHERE r_object_id IN (");
                while (token.hasMoreTokens()) qryBuf.append('\'').append(token.nextToken()).append("',");
                qryBuf.setLength(qryBuf.length() - 1);
                // Column 3 is UPPER(object_name), so results are ordered by name without regard to
                // case.
                qryBuf.append(") ORDER BY 3");

                IDfCollection coll = null;
                try
                {
                    IDfQuery query = DfcUtils.getClientX().getQuery();
                    query.setDQL(qryBuf.toString());
                    coll = query.execute(session, IDfQuery.DF_READ_QUERY);
                    while (coll.next())
                    {
                        String applicationId = coll.getString("r_object_id");
                        String applicationName = coll.getString("object_name");
                        // Same "name,id;" shape that the IDfList overload writes, so the client
                        // parses both modes alike.
                        applicationList.append(applicationName).append(',').append(applicationId).append(';');
                    }
                }
                finally
                {
                    // A failure while closing is swallowed so it cannot replace the outcome of the
                    // query itself.
                    if (coll != null)
                        try
                        {
                            coll.close();
                        }
                        catch (DfException ignore)
                        {
                        }
                }
                // True is returned even when no rows match, in which case an empty body is sent
                // rather than the empty marker.
                os.write(applicationList.toString().getBytes("UTF-8"));
                bOutputWritten = true;
            }
        }
        return bOutputWritten;
    }

    /**
     * Finds the configuration object in the requested folder, asks which configuration DTD it
     * uses, then streams that DTD's bytes.
     */
    private boolean getDTDBytes(HttpServletRequest request, OutputStream outputStream, IDfSession session) throws DfException, IOException
    {
        IDfId xmlAppId = getApplicationId(request, session);
        if (xmlAppId == null)
            throw new RuntimeException(s_lookup.getString("MSG_XML_CONFIGURATION_MISSING",LocaleService.getLocale()));
        String dtdSystemId = DfXMLUtils.getConfigDTDUsedByXMLApplication(session, xmlAppId);
        return writeToServletOuputStream(DfXMLUtils.getConfigurationDTDAsStream(session, dtdSystemId), outputStream);
    }

    private boolean getApplicationBytes(HttpServletRequest request, OutputStream outputStream, IDfSession session) throws DfException, IOException
    {
        IDfId xmlAppId = getApplicationId(request, session);
        if (xmlAppId == null)
            throw new RuntimeException(s_lookup.getString("MSG_XML_CONFIGURATION_MISSING",LocaleService.getLocale()));
        // Streams the content of the configuration object itself; the cast expects the object to
        // be a sysobject.
        return writeToServletOuputStream(((IDfSysObject) session.getObject(xmlAppId)).getContent(), outputStream);
    }

    /**
     * Returns the id of a dm_xml_config object in the folder named by appFolderId, or null if
     * there is none; both callers turn null into an exception.
     */
    private IDfId getApplicationId(HttpServletRequest request, IDfSession session) throws DfException
    {
        String strAppFolderId = request.getParameter("appFolderId");
        if (strAppFolderId == null)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPFOLDERID_MANDATORY",LocaleService.getLocale()));
        // quotes are doubled so the request value stays a DQL string literal
        String queryStr = new StringBuffer().append("select r_object_id from dm_xml_config where FOLDER(ID('").append(strAppFolderId.replace("'", "''")).append("'))").toString();
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(queryStr);
        IDfCollection coll = query.execute(session, IDfQuery.DF_EXECREAD_QUERY);
        IDfId xmlAppId = null;

        try
        {
            // Only the first row is read; if the folder holds several configurations, which one is
            // returned depends on the repository's row order.
            if (coll.next())
                xmlAppId = coll.getId("r_object_id");
        }
        finally
        {
            coll.close();
        }
        return xmlAppId;
    }

    /**
     * Writes the folder's dtd_system_id followed by ";name" for each document in its "Application
     * Support Documents" subfolder. For example "app.dtd;a.xsl;b.css". If the folder has no
     * dtd_system_id, nothing is written and the empty marker follows.
     */
    private boolean getAppSupportDocsObjectNames(HttpServletRequest request, OutputStream os, IDfSession session) throws DfException, IOException
    {
        boolean bOutputWritten = false;
        String strAppFolderId = request.getParameter("appFolderId");
        if (strAppFolderId == null)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPFOLDERID_MANDATORY",LocaleService.getLocale()));
        IDfSysObject appFolder = (IDfSysObject) session.getObject(new DfId(strAppFolderId));
        String dtdSystemId = appFolder.getString("dtd_system_id");
        if (dtdSystemId != null && dtdSystemId.length() > 0)
        {
            StringBuffer buffer = new StringBuffer(100);
            buffer.append(dtdSystemId);

            // quotes are doubled so the request value stays a DQL string literal
            String dql = new StringBuffer().append("select r_object_id from dm_folder where FOLDER(ID('").append(strAppFolderId.replace("'", "''"))
                         .append("')) and object_name='Application Support Documents'").
                         toString();
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(dql);
            IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
            String supportFolderId = null;
            try
            {
                // Only the first matching support folder is used.
                if (coll.next())
                    supportFolderId = coll.getString(DfDocbaseConstants.R_OBJECT_ID);
            }
            finally
            {
                if (coll != null)
                    coll.close();
            }
            // With no support folder, the body holds just the DTD system id.
            if (supportFolderId != null)
            {
                dql = new StringBuffer().append("select object_name from dm_document where FOLDER(ID('").append(supportFolderId).append("'))").toString();
                query.setDQL(dql);
                coll = query.execute(session, IDfQuery.DF_READ_QUERY);
                try
                {
                    String objectName = null;
                    while (coll.next())
                    {
                        objectName = coll.getString(DfDocbaseConstants.OBJECT_NAME);
                        // A document named the same as the DTD system id is skipped, so the DTD is
                        // not listed twice.
                        if (!dtdSystemId.equals(objectName))
                            buffer.append(';').append(objectName);
                    }
                }
                finally
                {
                    if (coll != null) coll.close();
                }
            }
            os.write(buffer.toString().getBytes("UTF-8"));
            bOutputWritten = true;
        }
        return bOutputWritten;
    }

    private boolean getObjectAttrValue(HttpServletRequest request, OutputStream os, IDfSession session) throws DfException, IOException
    {
        boolean bOutputWritten = false;
        String strObjectId = request.getParameter("objectId");
        // Despite its name, the "attributeValue" parameter holds the name of the attribute to
        // read.
        String strAttrName = request.getParameter("attributeValue");
        IDfPersistentObject persistentObject = session.getObject(new DfId(strObjectId));

        // Read the attribute with the getter matching its data type and
        // send the value as a serialized object.
        Object value;
        switch(persistentObject.getAttrDataType(strAttrName))
        {
            case IDfType.DF_BOOLEAN :
                // Primitive results are boxed because ObjectOutputStream writes objects only.
                value = persistentObject.getBoolean(strAttrName)? Boolean.TRUE : Boolean.FALSE;
                break;
            case IDfType.DF_INTEGER :
                value = new Integer(persistentObject.getInt(strAttrName));
                break;
            case IDfType.DF_STRING :
            case IDfType.DF_ID :
                value = persistentObject.getString(strAttrName);
                break;
            case IDfType.DF_TIME :
                // Time attributes are sent as the Date returned by getDate.
                value = persistentObject.getTime(strAttrName).getDate();
                break;
            case IDfType.DF_DOUBLE :
                value = new Double(persistentObject.getDouble(strAttrName));
                break;
            default :
                // Any other data type sends a serialized null.
                value = null;
        }
        // The body is Java serialization data, so the client has to read it with an
        // ObjectInputStream rather than as text.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(value);
        // Reported as written even for a null value, so this operation never produces the empty
        // marker.
        bOutputWritten = true;
        return bOutputWritten;
    }

    /**
     * Copies the stream in chunks and reports whether at least one byte was copied.
     */
    private boolean writeToServletOuputStream(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        boolean bOutputWritten = false;
        byte[] bytes = new byte[4092];
        int bytesRead = 0;
        try
        {
            while ((bytesRead = inputStream.read(bytes)) != -1)
            {
                outputStream.write(bytes, 0, bytesRead);
                // Set only after a real write, so empty content returns false and service sends
                // the empty marker.
                bOutputWritten = true;
            }
            outputStream.flush();
        }
        finally
        {
            // The input is closed here even on failure, while the output stays open for service to
            // use.
            inputStream.close();
        }
        return bOutputWritten;
    }
}
