/*
 * Streams drag and drop data for an item held by a form stored in the user's session. service
 * requires the item id and form id, looks up the form and, when it provides drag and drop data,
 * chooses file contents or a plain-text file descriptor by the datatype parameter. Both download
 * methods first ask the provider whether the format is supported for the item and reply 501 when
 * it is not or when no data comes back. The log overrides send every message to the content
 * transfer trace as well as the servlet log.
 */
package com.seldevia.web.servlet;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.common.DocumentStreamingContent;
import com.seldevia.web.formext.control.dragdrop.FileContentsData;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that streams drag and drop data (file descriptors or file
 * contents) of an item provided by a form in the session.
 */
public class DesktopDragData extends HttpSessionServlet
{
    private static final String PARAM_ITEMID     = "itemId" ;
    private static final String PARAM_DATATYPE   = "datatype" ;
    private static final String PARAM_FORMID     = "formId" ;
    private static final String DATATYPE_CONTENTS= "contents" ;

	private static final String FILE_DESCRIPTOR_FORMAT = "com.seldevia.web.formext.control.dragdrop.FileDescriptorData" ;
	private static final String FILE_CONTENTS_FORMAT   = "com.seldevia.web.formext.control.dragdrop.FileContentsData"   ;
	
	/**
     *
     * @param request HttpServletRequest
     * @param res HttpServletResponse
     * @exception   ServletException propagates exceptions from the called code
     * @exception   IOException propagates exceptions from the called code
     */
	public void service(HttpServletRequest request, 
						HttpServletResponse res)
        throws ServletException, IOException 
	{
		String strItemId = request.getParameter(PARAM_ITEMID);

		// Thrown before the try below, so a missing itemId or formId is not turned into a 500 by
		// its handler and propagates out of service.
		if(strItemId == null || strItemId.length() == 0)
			throw new IllegalArgumentException("Parameter itemId is mandatory") ;

		String formUniqueId = request.getParameter(PARAM_FORMID) ;

		if(formUniqueId == null || formUniqueId.length() == 0)
			throw new IllegalArgumentException("Parameter formId is mandatory") ;

		IDragDropDataProvider formProvider = null ;

		Form sourceForm = FormProcessor.getFormInSession(request.getSession(), formUniqueId);
		if(sourceForm instanceof IDragDropDataProvider)
			formProvider = (IDragDropDataProvider)sourceForm ;

		// A form missing from the session, or one that is not a drag and drop provider, ends the
		// request with nothing written.
		if(formProvider == null)
			return ;

		try
		{
			String strDataType = request.getParameter(PARAM_DATATYPE);
			// "contents" is compared ignoring case; any other value, or no value, selects the file
			// descriptor.
			if(strDataType != null && strDataType.compareToIgnoreCase(DATATYPE_CONTENTS) == 0)
			{
				// we downloading a file
				downloadContents(res, formProvider, strItemId);
			}
			else
			{
				// we downloading a file descriptor
				downloadFileDescriptor(res, formProvider, strItemId);
			}
		}
		catch(IllegalArgumentException el)
        {
			// log exception
            log(el.getMessage(), el);
            // Illegal arguments raised while downloading are logged and reported as 500 with the
            // exception message.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, el.getMessage());
        }
		catch (ClassNotFoundException e) 
        {
        	// A missing format class is only printed; no error status is sent to the client.
        	e.printStackTrace();
        }
	}
   
	protected void downloadContents(HttpServletResponse res,
								    IDragDropDataProvider formProvider,
								    String strItemId)
		throws ClassNotFoundException, IOException
	{
		// The class of the contents format is loaded by name and passed to the provider as the
		// format key.
		Class extFileClass = Class.forName(FILE_CONTENTS_FORMAT) ;

		IDragDropDataProvider.SupportOptions supportOptions = 
			formProvider.isFormatSupportedForItem(extFileClass, strItemId) ;
		// The provider must report that the item can be dropped in this format before the data is
		// requested.
		if(!supportOptions.canDrop())
			{ res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED); return; }

		IDragDropData data = formProvider.getDragDropData(extFileClass, strItemId) ;
		if(data == null) 
			{ res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED); return; }

		// Data of any other type, or contents without a file, ends the request with nothing
		// written.
		if(data instanceof FileContentsData)
		{
			FileContentsData contentsData = (FileContentsData)data ;
			
			File file = contentsData.getFile();
			if(file != null)
			{
				String strMimeType = contentsData.getMimeType();

				if(com.seldevia.web.contentxfer.Trace.GETCONTENT) log("DesktopDragData: Extracted file " + file.getName() +
					 " (mime type = " + strMimeType + ")") ;

		        // The file is streamed with the MIME type the data supplies.
		        DocumentStreamingContent.downloadFile(res, file, strMimeType);
	
				if(com.seldevia.web.contentxfer.Trace.GETCONTENT) log("DesktopDragData: End of File");
			}
		}
	}

	protected void downloadFileDescriptor(HttpServletResponse res, 
									      IDragDropDataProvider formProvider,
									      String strItemId)
		throws IOException, ClassNotFoundException
	{
		Class extFileClass = Class.forName(FILE_DESCRIPTOR_FORMAT) ;

		IDragDropDataProvider.SupportOptions supportOptions = 
			formProvider.isFormatSupportedForItem(extFileClass, strItemId) ;
		if(!supportOptions.canDrop())
			{ res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED); return; }

		IDragDropData data = formProvider.getDragDropData(extFileClass, strItemId) ;
		if(data == null) 
			{ res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED); return; }

		// The descriptor body is the line "format=" plus the descriptor class name, then the
		// data's toString, then a newline followed by println's line terminator.
		res.setContentType("text/plain");

		ServletOutputStream responseOutputStream = res.getOutputStream();
		responseOutputStream.print("format="); 
		responseOutputStream.print(FILE_DESCRIPTOR_FORMAT); 
		responseOutputStream.print("\n");
		responseOutputStream.print(data.toString());
		responseOutputStream.println("\n"); 
		responseOutputStream.flush();

	}

    /**
	 * Writes the message and the provided exception to the content
	 * transfer trace and the servlet log.
	 */
	public void log(String msg, Throwable t)
	{
		// Routes servlet logging to the content transfer trace as well as the standard servlet
		// log.
		com.seldevia.web.contentxfer.Trace.println(t, msg);
		super.log(msg, t);
	}

	/**
	 * Writes the message to the content transfer trace and the
	 * servlet log.
	 */
	public void log(String msg)
	{
		com.seldevia.web.contentxfer.Trace.println(msg);
		super.log(msg);
	}
}
