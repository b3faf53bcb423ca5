package com.seldevia.webcomponent.library.workflow.savereport;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Static helper that stores report content as a new repository document. The tag constants are
 * HTML fragments for report markup.
 */
public class SaveReport 
{
	public static char s_delim = '\t';
	public static char s_eol = '\n';
	public static char s_linebreak = ',';
	
    public static final String HTML_INITIAL_STRING = "<html><head><meta charset=UTF-8\"><title></title></head><body>";
    public static final String BR_TAG = "<br>";

    public static final String TABLE_BEGIN_TAG = "<table border=1 cellspacing=0 cellpadding=0>";
    public static final String ROW_BEGIN_TAG = "<tr>";
    public static final String CELL_BEGIN_TAG = "<td>";
    public static final String CELL_END_TAG = "</td>";
    public static final String ROW_END_TAG = "</tr>";
    public static final String TABLE_END_TAG = "</table>";

    public static final String HTML_ENDING_STRING = "</body></html>";

    public static final String REPORT_CONTENT_TYPE = "excel8book";
    public static final String REPORT_OBJECT_TYPE = "dm_document";

    public static String s_contentType = REPORT_CONTENT_TYPE;
    public static String s_objectType = REPORT_OBJECT_TYPE;
    
	/**
	 * Saves the given content as a new document in the specified location in the docbase
	 * 
	 * @param session
	 * @param strFileName - name of the document to be saved in repository
	 * @param strLocation - location of the folder the document will be linked to
	 * @param htmlContent - the String content to be stored in the doc
	 * @return boolean flag indicating the result of the operation
	 */
    public static boolean SaveReportToDocbase(IDfSession session, String strFileName, String strLocation, String htmlContent) 
    {
        IDfSysObject  doc = null;
        File file;
        OutputStreamWriter out;
        FileOutputStream fout;

        file = null;
        try 
        {
            // Create a document of the report type
            doc = (IDfSysObject)session.newObject(SaveReport.REPORT_OBJECT_TYPE);
            doc.setObjectName(strFileName);
            doc.setContentType(REPORT_CONTENT_TYPE);

            // Open a temporary file to hold the content
            file = File.createTempFile("wrkfl", ".tmp");
            // UTF-8 is named explicitly so the written bytes do not depend on the platform default
            // encoding.
            fout = new FileOutputStream(file);
            out = new OutputStreamWriter(fout, "UTF-8");

            // Write the content into the temporary file
            out.write(htmlContent);
            // The writer must be flushed and closed before setFile reads the file, or buffered
            // content could be missing from the stored document.
            out.flush();
            out.close();

            // Set the content of the document with the given file
            doc.setFile(file.getAbsolutePath());
           
            // Link to the location and save
            doc.link(strLocation);
            // Nothing is stored until save, so an exception before this point leaves the new
            // object unsaved.
            doc.save();
            return true;
        } 
        catch (DfException dfe) 
        {
            // Every failure, repository or I/O, is rethrown as an unchecked
            // WrapperRuntimeException, so this method never returns false.
            throw new WrapperRuntimeException(dfe);
        } catch (Exception e) 
        {
           throw new WrapperRuntimeException(e);
        } finally 
        {
            // ALWAYS delete the temporary file
            if (file != null) 
            {
                // Runs on both success and failure. The boolean result of delete is ignored.
                file.delete();
            }
        }
    }
}
