/*
 * Streams a small icon image for a file extension. The extension comes from the fileExt parameter
 * or, failing that, from the path segment after a "fileExt" segment; it is mapped to a format
 * name, the format to a small icon URI, and when no format icon exists a generic document type
 * icon is used. The icon is read from the web application's resources and copied to the response,
 * with 404 when no extension or icon is found and 500 on a format lookup error.
 */
package com.seldevia.web.servlet;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.util.BrandingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.CopyUtils;

/**
 * Servlet that maps file extension to format name, then maps format name to icon,
 * then stream the icon to client.
 */
public class FileFormatIconResolver extends HttpSessionServlet
{
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String fileExt = req.getParameter("fileExt");
		if(fileExt == null || fileExt.length() == 0)
		{
			// read from path
			String reqURI = req.getPathInfo() ;
			if(reqURI != null)
			{
				// For path info "/x/fileExt/pdf" the token after "fileExt" gives "pdf"; a trailing
				// "fileExt" with nothing after it leaves the extension unset.
				StringTokenizer stok = new StringTokenizer(reqURI, "/");
				while(stok.hasMoreTokens())
				{
					String tok = stok.nextToken() ;
					if(tok.equals("fileExt"))
					{
						if(stok.hasMoreTokens())
						{
							String format = stok.nextToken();
							fileExt = format ;
							break ;						
						}
					}
				}
			}
			if(fileExt == null || fileExt.length() == 0)
			{
                if(Trace.FORMAT_RESOLVER) log("Format for extension not found: " + fileExt) ;
				res.sendError(HttpServletResponse.SC_NOT_FOUND) ;
				return ;
			}	
			if(Trace.FORMAT_RESOLVER) log("Read format from path: " + fileExt) ;
		}
        else if(Trace.FORMAT_RESOLVER) log("Read format parameter: " + fileExt) ;

		try
		{
			FormatService fs = FormatService.getInstance();
			String format = fs.guessFormatFromFileExtension(fileExt);
			ServletContext ctx = getServletConfig().getServletContext();
			// Icon URI
			String iconURI=null;					
			// An unknown extension yields no format, so no format icon is looked up and the
			// fallback below applies.
			if(format != null && format.length() > 0)
				iconURI = BrandingUtil.getSmallFormatIconURI(format, ctx, req);
			if(iconURI != null && iconURI.length() != 0)
			{
			    if(Trace.FORMAT_RESOLVER) log("Icon for format '" + fileExt + "' found: " + iconURI) ;
			}
			else
			{
				if(Trace.FORMAT_RESOLVER) log("Could not match format icon");
				iconURI = BrandingUtil.getSmallTypeIconURI("dm_document", ctx, req); // returns generic Documentum document icon
			}
			if(iconURI == null || iconURI.length() == 0)
			{
				if(Trace.FORMAT_RESOLVER) log("Icon for format not found: " + fileExt) ;
				res.sendError(HttpServletResponse.SC_NOT_FOUND) ;
				return ;
			}
			// The content type is set only when the servlet context knows a MIME type for the
			// icon's URI.
			String mime = ctx.getMimeType(iconURI) ;
			if(mime != null) res.setContentType(mime) ;
			// The icon URI is first restored to its original form and then stripped of the context
			// path, since getResourceAsStream expects a path relative to the web application.
			InputStream is = getServletContext().getResourceAsStream(ResponseHeaderControlFilter.restoreOriginalUrl(iconURI, req).substring(req.getContextPath().length())) ;
			OutputStream os = res.getOutputStream() ;
			CopyUtils.copy(is, os) ;
			os.flush() ;
		}
		catch(DfException e)
		{
			log(e.getMessage(), e);
            // Format lookup failures are logged and reported as 500 with the exception message.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

    /**
	 * Writes the message and the provided exception to the trace
	 * and the servlet log.
	 */
	public void log(String msg, Throwable t)
	{
		// Routes servlet logging to the format resolver trace as well as the standard servlet log.
		Trace.println(t, msg);
		super.log(msg, t);
	}

	/**
	 * Writes the message to the trace and the servlet log.
	 */
	public void log(String msg)
	{
		Trace.println(msg);
		super.log(msg);
	}
}
