package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.web.contentxfer_5_2_5.common.URLEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An utility class with methods appropriate to checking files on the local
 * file system and a method to make an HTTP connection and read its result.
 */
public class XMLUtil
{
    /**
     * a hash table which contains all the file extensions eligible for parsing for links
     */
    private static Hashtable s_fileExtensionsTable;

    /**
     * a hash table which contains all the parameter name/value pairs that
     * will form part of a URL query string
     */
    private Hashtable m_urlParameterTable;

    private static final int DEFAULT_TABLE_SIZE = 5;

    public static final int URL_RESULT_AS_STRING = 1;

    public static final int URL_RESULT_AS_STREAM = 2;


    /**
     * Constructs a new empty XMLUtil object
     */
    XMLUtil()
    {

    }

    /**
     * Populates a hash table containing all the file extension types eligible for
     * parsing for links.
     *
     * @param fileExtensions all of the valid file extensions that qualify a file
     * to be parsed for content links  in the following format
     * xml,xsl,jsp,asp,asx;htm,html,shtml,asa
     */
    public void populateParseableFiles(String fileExtensions)
    {
        //construct a hash table to contain lookups of file extensions to help determine
        //file type eligible for parsing
        if (s_fileExtensionsTable == null)
        {
            // The table is static and filled only on the first call; later calls with a different
            // extension list are ignored for the life of the class.
            s_fileExtensionsTable = new Hashtable(DEFAULT_TABLE_SIZE);

            // Only the first two ';' groups are used: the first maps each extension to "xml", the
            // second to "htm". Example: "xml,xsl;htm,html" gives xml->xml, xsl->xml, htm->htm,
            // html->htm.
            StringTokenizer categoryTokens = new StringTokenizer(fileExtensions, ";");
            String xmlExtensions = null;
            String htmlExtensions = null;
            StringTokenizer token = null;

            // A third or later ';' group is ignored; the loop ends once both categories are set.
            while (categoryTokens.hasMoreElements())
            {
                if (xmlExtensions == null)
                {
                    xmlExtensions = categoryTokens.nextToken();
                    token = new StringTokenizer(xmlExtensions, ",");

                    while (token.hasMoreElements())
                    {
                        // Keys are lower-cased here and lookups lower-case the extension too, so
                        // matching ignores case.
                        s_fileExtensionsTable.put(token.nextToken().toLowerCase(),
                                                                            "xml");
                    }
                }
                else if (htmlExtensions == null)
                {
                    htmlExtensions = categoryTokens.nextToken();
                    token = new StringTokenizer(htmlExtensions, ",");

                    while (token.hasMoreElements())
                    {
                        s_fileExtensionsTable.put(token.nextToken().toLowerCase(),
                                                                            "htm");
                    }
                }
                else
                {
                    break;
                }
            }
        }

    }

    /**
     * Indicates whether the content file has an extension that qualifies it to be
     * parsed for content links
     *
     * @param fileName contains a reference to a document
     * @return whether the document is to be parsed for links
     */
    public static boolean isParseable(String fileName)
    {
        boolean canParse = false;

        // Requires populateParseableFiles to have run first; otherwise the static table is null
        // and the lookup throws.
        String extension = getFileExtension(fileName);

        if (extension != null)
        {
            canParse = s_fileExtensionsTable.containsKey(extension.toLowerCase());
        }

        return canParse;
    }

    /**
     * Indicates whether the file can be read from the local file system
     *
     * @param absolutePath is the fully qualified path of the file
     * @return whether the file can be read
     */
    public static boolean isReadable(String absolutePath)
    {
        boolean canRead = false;

        File file = new File(absolutePath);

        if (file.canRead())
        {
            canRead = true;
        }

        return canRead;
    }

    /**
     * Returns the category that a given file extension belongs to
     *
     * @return category that file extension belongs to
     */
    public static String getParseableFilesCategory(String fileName)
    {
        String category = null;
        String extension = getFileExtension(fileName);

        if (extension != null)
        {
            // Returns null both for a file with no extension and for an extension in neither
            // category.
            category = (String) s_fileExtensionsTable.get(extension.toLowerCase());
        }

        return category;
    }

    /**
     * Returns the file extension from a file
     *
     * @return file extension from a file
     */
    public static String getFileExtension(String fileName)
    {
        String fileExtension = null;

        if (fileName != null)
        {
            // Uses the last dot, so "a.tar.gz" yields "gz"; a trailing dot yields an empty
            // extension and a dotless name yields null.
            int index = fileName.lastIndexOf(".");

            if (index != -1)
            {
                fileExtension = fileName.substring(index + 1, fileName.length());
            }
        }

        return fileExtension;
    }

    /**
     * Clears all of the parameters currently contained in the URL parameter table
     */
    public void clearParameters()
    {
        assertURLParameterTable();

        m_urlParameterTable.clear();
    }

    /**
     * Inserts a parameter into the URL paramater table
     *
     * @param parameterName the name of the parameter
     * @param parameterValue the value of the parameter
     */
    public void insertURLParameter(String parameterName, String parameterValue)
    {
        // Null or empty names and values are silently dropped, so a call with "" adds nothing to
        // the query.
        if (parameterName != null && parameterName.length() > 0 &&
            parameterValue != null && parameterValue.length() > 0)
        {
            assertURLParameterTable();

            // Only the value is encoded; the name is stored as given.
            m_urlParameterTable.put(parameterName, URLEncoder.encode(
                    parameterValue));
        }
    }

    /**
     * Inserts a parameter into the URL paramater table
     *
     * @param parameterName the name of the parameter
     * @param parameterValue the integer value of the parameter
     */
    public void insertURLParameter(String parameterName, int parameterValue)
    {
        insertURLParameter(parameterName, new Integer(parameterValue).toString());
    }

    /**
     * Appends the currently contained URL parameter table to the base URL
     *
     * @param baseURL the base URL to append the parameters to
     * @return A fully formed URL
     */
    public String constructURL(String baseURL)
    {
        String parameterString = null;
        String parameterName = null;
        String parameterValue = null;

        assertURLParameterTable();

        // Hashtable enumeration order is unspecified, so parameter order in the query string is
        // not guaranteed to match insertion order.
        Enumeration keys = m_urlParameterTable.keys();

        while (keys.hasMoreElements())
        {
            parameterName = (String) keys.nextElement();
            parameterValue = (String) m_urlParameterTable.get(parameterName);

            if (parameterString == null)
            {
                parameterString = new StringBuffer().append(parameterName).append(
                        '=').append(parameterValue).toString();
            }
            else
            {
                parameterString = new StringBuffer().append(parameterString).append(
                        '&').append(parameterName).append('=').append(
                        parameterValue).toString();
            }
        }

        if (parameterString != null)
        {
            // If the base URL already has a query, parameters are joined with '&'. Example:
            // "x?a=1" plus b=2 gives "x?a=1&b=2".
            if (baseURL.indexOf('?') == -1)
            {
                baseURL = new StringBuffer().append(baseURL).append('?').append(
                        parameterString).toString();
            }
            else
            {
                baseURL = new StringBuffer().append(baseURL).append('&').append(
                        parameterString).toString();
            }
        }

        return baseURL;
    }

    /**
     * Makes a connection to a URL and returns the InputStream or String upon success.
     * Otherwise a RuntimeException object with a message is thrown.
     *
     * @param url the URL to connect to
     * @param resultFormat format of the expected result either a URL_RESULT_AS_STRING or URL_RESULT_AS_STREAM
     * @return a URL connection InputStream or String
     * @exception IOException
     */
    public Object getResultFromURLConnection(String url, int resultFormat)
          throws IOException
    {
        Object returnValue = null;

        URL connectURL = new URL(url);

        URLConnection connection = connectURL.openConnection();

        InputStream resultStream = connection.getInputStream();

        String strContentType = connection.getContentType();

        boolean isError = false;
        boolean isEmpty = false;

        if (strContentType != null)
        {
            isError = strContentType.equalsIgnoreCase(
                    "application/x-wdkXferError");
            isEmpty = strContentType.equalsIgnoreCase(
                    "application/x-wdkXferEmpty");
        }

        // An error content type forces string reading even when a stream was requested, so the
        // body can become the exception message.
        if (resultFormat == URL_RESULT_AS_STRING || isError)
        {
            String resultString = "";

            if (!isEmpty)
            {
                BufferedReader dataFile = new BufferedReader(new InputStreamReader(
                        resultStream, "UTF8"));
                String line = dataFile.readLine();

                // Reading stops at the first empty line, and line breaks are dropped when joining.
                while (line != null && line.length() > 0)
                {
                    resultString = new StringBuffer().append(resultString).append(
                            line).toString();
                    line = dataFile.readLine();
                }
            }

            returnValue = resultString;
        }
        else if (resultFormat == URL_RESULT_AS_STREAM)
        {
            // The caller owns the returned stream and must close it.
            returnValue = resultStream;
        }

        if (isError)
        {
            // Thrown after reading, with the server's body text as the message.
            throw new RuntimeException((String) returnValue);
        }

        return returnValue;

    }

    /**
     * Returns the filename from a fully qualified file path
     *
     * @param path a fully qualified file path
     * @return the filename
     */
    public static String getFileNameFromPath(String path)
    {
        String fileName = null;

        if (path != null)
        {
            fileName = new File(path).getName();
        }

        return fileName;
    }

    /**
     * Asserts that the URL parameter table programmatically exists
     */
    private void assertURLParameterTable()
    {
        if (m_urlParameterTable == null)
        {
            m_urlParameterTable = new Hashtable(DEFAULT_TABLE_SIZE);
        }

    }

}
