package com.seldevia.webcomponent.library.httpview;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.BitSet;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Streams the content of a docbase object to the HTTP client, either for
 * download or for viewing.
 */
public class DownloadServlet extends HttpServlet
{
	public static final String SERVLET_ACTION_DOWNLOAD = "download";
	public static final String SERVLET_ACTION_VIEW = "view";

	/** Constants and Members used for Unicode Data encoding */
	static BitSet dontNeedEncoding;
	/**
	 * The gap between lowercase and uppercase ASCII letters, used to uppercase the hex digits a to
	 * f.
	 */
	static final int caseDiff = ('a' - 'A');
	static String dfltEncName = null;

	/**
	 * Our DOWNLOAD mime-type.
	 */
	private static final String DOWNLOAD_MIME_TYPE = "application/octet-stream";

	/**
	 * The forbidden chars for Windows files. The Windows operating system
	 * requires that the following characters be forbidden in a filename.
	 */
	private static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";

	/**
	 * The forbidden chars for Unix-based files.
	 * To summarize, the shell uses the following problematic characters:
	 * <br><br>
	 * <ul>
	 * <li><b># < > ` | & ; space * ^ $ [ ] \ / ' "</b></li>
	 * </ul>
	 * <p>
	 * The most pointed and dangerous character is the forward slash (/). If this character is found
	 * inside the filename, then it will result in a file path, which can cause lots of trouble and even
	 * security violations.
	 */
	private static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/'\"";

	/**
	 * The forbidden chars for Macintosh files.
	 */
	private static final String FORBIDDEN_CHARS_MAC = ":";

	 /**
	  * dontNeedEncoding lists the characters that encode copies unchanged. Space is included, but
	  * encode turns it into '+'.
	  */
	 static
		 {
			 // The following unreserved chars defined in RFC 2396 does not need to be hex encoded
			 dontNeedEncoding = new BitSet(256);

			 int i;
			 for (i = 'a'; i <= 'z'; i++) {
				 dontNeedEncoding.set(i);
			 }
			 for (i = 'A'; i <= 'Z'; i++) {
				 dontNeedEncoding.set(i);
			 }
			 for (i = '0'; i <= '9'; i++) {
				 dontNeedEncoding.set(i);
			 }
			 dontNeedEncoding.set(' '); 
			 dontNeedEncoding.set('-'); 
			 dontNeedEncoding.set('_'); 
			 dontNeedEncoding.set('.'); 
			 dontNeedEncoding.set('*'); 

			 dfltEncName = null;

			 try
				 {
					 // The property is read inside doPrivileged so that a security manager can
					 // grant it. If it is null or unreadable, UTF-8 is used.
					 AccessController.doPrivileged
						 (new PrivilegedAction() {
								 public Object run() {
									 dfltEncName = System.getProperty("file.encoding");
									 if (dfltEncName == null)
										 {
											 dfltEncName = "UTF-8";
										 }
									 return null;
								 }
							 });
				 }
			 catch (Exception e)
				 {
					 dfltEncName = "UTF-8";
					 if(Trace.GETCONTENT)
						 Trace.println("Unable to establish system property 'file.encoding'.  Set to UTF-8 for all HTTP downloads.");
				 }
		 }

	/**
	 * Processes the HTTP requests and returns the content to be shown for that
	 * docbase object.
	 *
	 * @param req Servlet request
	 * @param res Servlet response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		ServletOutputStream os = res.getOutputStream();
		HttpSession session = req.getSession();
		//
		try
			{
				// The request parameter wins. The session value is removed once read, so it serves
				// a single request.
				String docId = req.getParameter("docId");
				if( docId == null || docId.length() == 0 )
					{
						// fall back to the value stored in the web session
						docId = (String)session.getValue("docId");
						session.removeValue("docId");
					}

				// Precedence is the request parameter, then the session value (consumed), then
				// download.
				String display = req.getParameter("servletAction");
				if( display == null || display.length() == 0 )
					{
						display = (String)session.getValue("servletAction");
						session.removeValue("servletAction");
						if( display == null || display.length() == 0 )
							{
								display = SERVLET_ACTION_DOWNLOAD;
							}
					}
			
				IDfSessionManager sessionManager = null;
				IDfSession session1 = null;
				IDfSysObject sysObject = null;
				IDfCollection collect = null;
				int pageCount = 0;
				String mimeType = null;
				String formatDesc = null;
				String filename = null;
				try
					{
						//start fetching the file content from the docbase
						sessionManager = SessionManagerHttpBinding.getSessionManager();
						// This session comes from the HTTP-bound session manager, not the
						// component. It is released in the finally block below.
						session1 = sessionManager.getSession( SessionManagerHttpBinding.getCurrentDocbase());
						sysObject = (IDfSysObject)session1.getObject(new DfId(docId));
						
						pageCount = sysObject.getPageCount();
						filename = sysObject.getObjectName();
						String alternateRendition = req.getParameter("contenttype");
						// The literal text "null" counts as no rendition.
						if (alternateRendition != null && !alternateRendition.equals("null")) {
							// getFormatDetails returns empty Properties when the format has no
							// match, so mimeType and formatDesc can be null here.
							Properties format_props = getFormatDetails(session1, alternateRendition);
							mimeType = format_props.getProperty("mime_type");
							formatDesc = format_props.getProperty("dos_extension");
							filename = getFormatFilename(filename, formatDesc);
							// Only page 0 of the chosen format is streamed.
							collect = sysObject.getCollectionForContent(alternateRendition, 0);
						} else {
							mimeType = sysObject.getFormat().getMIMEType();
							formatDesc = sysObject.getFormat().getDOSExtension();
							filename = getFormatFilename(filename, formatDesc);
							collect = sysObject.getCollectionForContent(null, 0);
						}
				
					}
				catch(DfException e1)
					{
						if(session1 != null)
							sessionManager.release(session1);
						throw new javax.servlet.ServletException("DownloadServlet#DfException: " + e1.getMessage());
					}
			
				String agent = req.getHeader("User-Agent");
				// Forbidden characters are removed before any encoding. The set that is removed
				// depends on the User-Agent.
				filename = removeForbiddenChars(agent, filename);
				String fName=filename;
				// For browser IE, encode the file name as UTF-8
				if (agent!=null && agent.toUpperCase().indexOf("MSIE")!=-1)
					{
						// encode turns a space into '+', so that is replaced with %20. For
						// example, "my file.doc" gives "my+file.doc" and then "my%20file.doc".
						fName = encode(filename,"UTF-8");
						fName = StringUtil.replace(fName, "+", "%20");
					}
				// Any action other than view is a download: octet-stream with an attachment
				// disposition.
				if( !display.equals(SERVLET_ACTION_VIEW))
				{
					res.setContentType(DOWNLOAD_MIME_TYPE);
					res.setHeader("Content-Disposition", "attachment; "
						+"filename=\"" + fName + "\";");
				}
				else
				{
					//If mime type is not found for this the format, then get guess mime type from file name 
					if(mimeType == null || mimeType.length()==0)
					{
						// The type is guessed from the extension through the resource bundle. This
						// may still yield an empty string.
						mimeType = getMimeType(filename);
					}
					res.setContentType(mimeType);
					res.setHeader("Content-Disposition", "filename=" + "\"" + fName + "\";");
				}
				
				res.setHeader("Connection", "close");
		
				// Flushing commits the response, so every header must be set above this line.
				os.flush();

				try
					{
						//stream the content out to HTTP client
						int formatIndex = 0;
						if (pageCount > 0) 
							{
								final byte [] buf = new byte[1024];
								while(collect.next())
									{
										// The buffer is always read at index 0 for each row.
										formatIndex=0;
										ByteArrayInputStream bais1 = collect.getBytesBuffer("get", "_content_buffer", "current_length", formatIndex);
										int numRead = 0;
										// read returns -1 at end of data, which ends the loop.
										while ((numRead = bais1.read(buf, 0, buf.length)) >= 0) 
											{
												os.write(buf,0,numRead);
											}
									}
												
							}
					}
				finally
					{
						// The output is closed and the DFC session released even if streaming
						// throws.
						os.close();
						try { if (collect != null) collect.close(); } catch(DfException e) { }
						if(session1 != null)
				sessionManager.release(session1);
					}
			}
		catch(DfException e)
			{
				throw new javax.servlet.ServletException("DownloadServlet: " + e.getMessage());
			}
	}

	/**
	 * Retrieves the mime type, based on the file extension. This information is obtained
	 * from the DownloadServlet resource bundle.
	 * If extension is not defined for a mime type, then the return string is empty,
	 * not null.
	 *
	 * @param filename the filename
	 */
	protected String getMimeType(String filename)
	{
		String mimeType = null;		
		String extString = null;
		
		try
			{
				// Uses the last dot. For example, report.final.pdf looks up "pdf". A name without
				// a dot yields "".
				int pos = filename.lastIndexOf(".");

				if(pos != -1)
				{
					extString = filename.substring(pos + 1);

					ResourceBundle res = getInfoResourceBundle();
					// An extension with no key in the bundle ends in the empty string.
					mimeType = res.getString(extString).trim();
				}
			}
		catch (MissingResourceException mre) { }
		catch (StringIndexOutOfBoundsException ex) { }		
		
		if(mimeType==null)
		{
			mimeType="";
		}
		
		return mimeType;	
	}

	/**
	 * Queries for information (mime_type and dos_extension) from the object type, dm_format.
	 * @param session represents the session where this call is being executed
	 * @param name indicates the object name of the dm_format object
	 */
	private Properties getFormatDetails(IDfSession session, String name)
	{
		Properties format_props = new java.util.Properties();
		StringBuffer queryBuf = new StringBuffer(128);
		queryBuf.append("select mime_type, dos_extension from dm_format");
		queryBuf.append(" where name='");
		// Single quotes are doubled so the name stays inside the DQL literal.
		queryBuf.append(name.replace("'", "''"));
		queryBuf.append("'");
	
		IDfCollection collect = null;
		try
			{
				IDfQuery query = DfcUtils.getClientX().getQuery();
				query.setDQL(queryBuf.toString());
				collect = query.execute(session, IDfQuery.DF_READ_QUERY);
				//query should only return first row - so don't need to loop
				if (collect.next())
					{
						format_props.setProperty("mime_type", collect.getString("mime_type"));
						format_props.setProperty("dos_extension", collect.getString("dos_extension"));
					}
			}
		catch (DfException e) { } //don't bother popping up exceptions, or logging, during sql query
		finally
			{
				try{ if (collect != null) {collect.close();} } catch(DfException e) { }
			}
		
		return format_props;
	}


	/**
	 * Derives the appropriate filename based on the format of the rendition.
	 *
	 * @param primFilename filename of the primary object
	 * @param formatDesc   DOS extension of the rendition format
	 * @return derived filename for the rendition
	 */

	private String getFormatFilename(String primFilename, String formatDesc)
	{
		// Uses the first dot, not the last. For example, "report.v2.doc" with "pdf" gives
		// "report.pdf", and "report" gives "report.pdf".
		int pos = primFilename.indexOf(".");

		//ideally, when format is not native,
		//there should always be an extension
		if (pos == -1){
			primFilename = primFilename + ".";
			pos = primFilename.indexOf(".");
		}
	
		StringBuffer finalFilename = new StringBuffer();
		finalFilename.append(primFilename.substring(0, pos + 1));
		finalFilename.append(formatDesc);
	
		return finalFilename.toString();
	}

	/**
	 * The resource bundle backing this web component.
	 */
	private ResourceBundle getInfoResourceBundle()
	{
		// The bundle is named after this class's fully qualified name and is looked up on every
		// call.
		return ResourceBundle.getBundle(DownloadServlet.class.getName());
	}

	/**
	 * Removes all the forbidden characters from the specified filename.
	 *
	 * @param userAgent the user agent.
	 * @param filename the filename
	 * @return the filename without any forbidden chars.
	 */
	private String removeForbiddenChars(String userAgent, String filename)
	{
		StringBuffer buf = new StringBuffer("");
		String forbiddenChars = "";

		// Determine which client is logging in
		if (userAgent != null)
			{
				// Windows agents are matched before Mac ones. A missing header gets the Windows
				// set, and any other agent gets the Unix set.
				if ((userAgent.indexOf("Windows") != -1) || (userAgent.indexOf("WinNT") != -1))
					forbiddenChars = FORBIDDEN_CHARS_WINDOWS;
				else if(userAgent.indexOf("Mac") != -1)
					forbiddenChars = FORBIDDEN_CHARS_MAC;
				else
					forbiddenChars = FORBIDDEN_CHARS_UNIX;
			}
		else
			forbiddenChars = FORBIDDEN_CHARS_WINDOWS;

		// The forbidden characters act as delimiters, so they are dropped and the pieces joined.
		// For example, a:b?c becomes abc on Windows. A name made only of forbidden characters
		// becomes empty.
		StringTokenizer st = new StringTokenizer(filename, forbiddenChars);

		while (st.hasMoreTokens())
			buf.append(st.nextToken());

		return buf.toString();
	}

	/**
	 * Translates a string into <code>x-www-form-urlencoded</code> format.
	 * Leave out alphabetic characters, digits, '-', '_', '.', and '*'. The space character ' ' is converted into a
	 * plus sign '+' and all other characters are converted into the 3-character string
	 * "%xy", where xy is the two-digit hexadecimal representation of the character.
	 *
	 * @param   value   <code>String</code> to be translated.
	 * @param   enc name of the character encoding to use.
	 */
	public static String encode(String value, String enc) throws UnsupportedEncodingException 
	{
		
		boolean needToChange = false;
		boolean wroteUnencodedChar = false;
		// This is only an initial capacity; the stream grows as needed.
		int maxBytesPerChar = 10;//10 is wild guess for the max length needed 
		StringBuffer out = new StringBuffer(value.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(buf, enc));
		
		for (int i = 0; i < value.length(); i++) 
			{
				int c = (int) value.charAt(i);
				// The set has 256 bits, and BitSet.get returns false beyond its size, so every
				// character above that range is percent-encoded.
				if (dontNeedEncoding.get(c)) {
					if (c == ' ') 
						{
							c = '+';
							needToChange = true;
						}
					out.append((char)c);
					wroteUnencodedChar = true;
				
				} 
				else {
					// convert to external encoding before hex conversion
					try 
						{
							if(wroteUnencodedChar) 
								{ // Don't create a new writer if we haven't sent anything
									//   we'll reuse the current writer (saving time!)
									//   Recreate the converter if any original (un%-encoded) characters have been written
									//   -- ByteToCharConverter may have 'saved' characters
									//      (e.g. in the case of an unfinished 2-byte sequence,
									//       or possibly other cases with sun.io.CharToByteConverter subclasses)
				
									writer = new BufferedWriter(new OutputStreamWriter(buf, enc));
									wroteUnencodedChar = false;
								}
							writer.write(c);
							/*
							* If this character represents the start of a Unicode
							* surrogate pair, then pass in two characters. It's not
							* clear what should be done if a bytes reserved in the
							* surrogate pairs range occurs outside of a legal
							* surrogate pair. For now, just treat it as if it were
							* any other character.
							*/
							if (c >= 0xD800 && c <=0xDBFF) 
								{
									if ( (i+1) < value.length()) 
										{
											int d = (int) value.charAt(i+1);
											if (d >= 0xDC00 && d <= 0xDFFF) 
												{
													writer.write(d);
													i++;
												}
										}
								}
							writer.flush();
						}
					catch(IOException e) 
						{
							// On IOException, the character is dropped: the buffer is cleared and
							// nothing is appended.
							buf.reset();
							continue;
						}
		
					byte[] ba = buf.toByteArray();
					for (int j = 0; j < ba.length; j++) 
						{
							out.append('%');
							// Each byte gives its high nibble, then its low nibble, in uppercase.
							// For example, é in UTF-8 is bytes C3 A9, giving %C3%A9.
							char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
							// converting to use uppercase letter as part of 
							// the hex value if ch is a letter.
							if (Character.isLetter(ch)) 
								{
									ch -= caseDiff;
								}
							out.append(ch);
							ch = Character.forDigit(ba[j] & 0xF, 16);
							if (Character.isLetter(ch)) 
								{
									ch -= caseDiff;
								}
							out.append(ch);
						}
					buf.reset();
					needToChange = true;
				}
			}
	    // The same string instance is returned when nothing needed changing.
	    return (needToChange? out.toString() : value);
	}
}
