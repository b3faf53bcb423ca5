package com.seldevia.web.formext.common;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.contentxfer.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class DocumentStreamingContent 
{       
    private IDfSysObject m_sysObject;               // content of the object
          
    public DocumentStreamingContent(  
    				IDfSysObject sysObject 
    		)
    {
        m_sysObject = sysObject;
    }
    
    
    /**
	 * Locate a content file from repository for a given format and page.
	 * Pass into here strings specifying the format and page number for the document.
	 * The file will be available when this method ends.
	 */
	public File getFilePath(    String strFormat,               
			                    String strPageNumber,           
			                    String strPageModifier 
	)	throws DfException
	{               
		IDfFormat format = null;
		String strFilename = null;
	
		// if the user specifies a document format to retrieve...
		if (strFormat!=null && strFormat.length()>0)
		{                       
			    // if the user also specifies a page number to retrieve...
			    int nPageNumber = 0;
			    if (strPageNumber!=null && strPageNumber.length()>0)
			    {
			            try
			            {
			                    // An empty or null page number means page 0. Non-numeric text is
			                    // rejected with IllegalArgumentException rather than DfException.
			                    nPageNumber = Integer.parseInt(strPageNumber.trim());
			            }
			            catch (NumberFormatException n)
			            {
			                    throw new IllegalArgumentException("GetContentServlet: Invalid page number -- "+strPageNumber);
			            }
			    }
	
			    try
			    {
			            // try to pick up the specific document file for the given format (and maybe page)
			            strFilename = m_sysObject.getFileEx2(null, strFormat, nPageNumber, strPageModifier, false);
			    }
			    catch (DfException err)
			    {
			            if ( Trace.GETCONTENT )
			            {
			                    log("DocumentStreamingContent: Failed to extract specified format "+ strFormat);
			            }
			    }
		}
		
		// if not specified, use the native document file
		if (strFilename==null)
		{
			    // if no format or format extraction failed, use native format
			    format = m_sysObject.getFormat();
			    if (format!=null)
			    {
			            strFilename = m_sysObject.getFile(null);
			    }
		}
		
		// obtain File object for file
		File fileContent = null;
		// Returns null when neither the requested format nor native content could be fetched.
		// Callers must check for this before downloading.
		if ( strFilename != null && strFilename.length() > 0 )
		{
			fileContent = new File( strFilename );
		}
		
		return fileContent;
	}
	

    /** 
     * Get the file's MIME type. */
    public String getMimeType() throws DfException
    {
    	IDfFormat format = m_sysObject.getFormat();
        String strMimeType = format.getMIMEType();
        if (strMimeType == null)
        {
            // A format with no MIME type falls back to text/plain. A null format makes this method
            // throw on the line above.
            strMimeType = "text/plain";
        }
        
        return strMimeType;
    }
    
	public static void downloadFile( 
		            HttpServletResponse response,
		            File fileContent,
		            String strMimeType
		    ) throws IOException
		{
			downloadFile( response, fileContent, strMimeType, "attachment", fileContent.getName() );
		}

	public static void downloadFile( 
		            HttpServletResponse response,
		            File fileContent,
		            String strMimeType,
		            String strStreamingMode,
		            String strFileName
		    ) throws IOException
		{
			// The streaming mode ("attachment" or "inline") tells the browser whether to save the file or show it.
			response.setContentType( strMimeType );
			// Files over Integer.MAX_VALUE bytes overflow this cast and yield a wrong content
			// length.
			response.setContentLength( (int) fileContent.length() );
			response.setHeader( "Content-Disposition" , strStreamingMode + "; filename=\"" + 
		            strFileName + "\"" );
		   
			// Get output stream and buffer the local stream
			FileInputStream fileInputStream = new FileInputStream( fileContent );
		
			try 
			{
				OutputStream responseOutputStream = response.getOutputStream();
				
				if ( Trace.GETCONTENT )
				{
					log("DocumentStreamingContent: Streaming file " + fileContent.getName() );
				}
				
				byte[] buffer = new byte[ 2048 ];
				int nTotalWritten = 0;
		
				// buffering the stream 
				for ( int nRead = fileInputStream.read( buffer ) ; nRead >= 0 ; nRead = fileInputStream.read( buffer ) )
				{
					responseOutputStream.write( buffer, 0, nRead );
					nTotalWritten += nRead;
					
					if ( Trace.GETCONTENT )
					{
						log("DocumentStreamingContent: Written "+nTotalWritten+" bytes" );
					}      
					
					// Flushing after every 2048-byte chunk pushes data to the client progressively
					// instead of buffering the whole file.
					responseOutputStream.flush();
				}
				
				responseOutputStream.flush();       
			} 
			finally
			{
				// clean up any input stream resources
				fileInputStream.close();
			}
		}
		
		/** performs logging */
		public static final void log( String strMessage )
		{
		    Trace.println( strMessage );
		}
}
