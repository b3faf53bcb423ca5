/*
 * Streams one attachment of a message-archive object to the HTTP response. service reads objectId
 * and attachNo, gets a session for the current docbase, loads the object as an IMessageArchive,
 * sets the content type from the attachment's format and copies its bytes out; the session and the
 * stream are released in finally.
 */
package com.seldevia.web.servlet;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.message.IAttachmentData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * This servlet performs authenticated access to message archive attachments.
 * All attachment can only be access via this servlet after the user had logged in to DocBase.
 */
public class GetMessageArchiveAttachment extends HttpSessionServlet
{

	protected void service(HttpServletRequest request, HttpServletResponse response) throws
		ServletException, IOException
	{
		String msgArchiveObjectId = request.getParameter("objectId");

		// A missing or empty objectId goes to the else branch and fails with
		// IllegalArgumentException.
		if (msgArchiveObjectId != null && msgArchiveObjectId.length() != 0)
		{
			// get attachment number
			int attachmentNo = Integer.parseInt(request.getParameter("attachNo"));

			IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
			// Stays null until getSession succeeds, so finally releases only a session that was
			// actually obtained.
			IDfSession dfSession = null;

			InputStream inStream = null;
			try
			{
				// get session
				dfSession = sessionManager.getSession(
					SessionManagerHttpBinding.getCurrentDocbase());
				// fetch message archive object
				IDfSysObject sysObject = (IDfSysObject) dfSession.getObject(new DfId(
					msgArchiveObjectId));

				if (sysObject == null)
				{
					throw new IllegalArgumentException("Object " + msgArchiveObjectId + " does not exist");
				}

				IMessageArchive msgArchive = (IMessageArchive) sysObject;

				IAttachmentData attData = msgArchive.getAttachmentData(attachmentNo);
				String strFormat = attData.getFormatName();
				IDfFormat format = dfSession.getFormat(strFormat);

				String strMimeType = format.getMIMEType();
				// Formats without a MIME type fall back to the generic binary type.
				if (strMimeType == null || strMimeType.length() == 0)
				{
					strMimeType = "application/octet-stream";
				}

				// Set before getOutputStream and the copy, while headers can still be changed.
				response.setContentType(strMimeType);

				inStream = msgArchive.getAttachmentStream(attachmentNo);
				OutputStream responseOutputStream = response.getOutputStream();

				IOUtils.copy(inStream, responseOutputStream);
				responseOutputStream.flush();
			}
			catch (DfException err)
			{
				// Wrapped so the repository error fits the exceptions service declares.
				throw new ServletException(err);
			}
			finally
			{
				// release session if necessary
				if (dfSession != null)
				{
					// Paired with getSession above; runs on success and on any exception.
					sessionManager.release(dfSession);
				}
				// release in stream as required
				if (inStream != null)
				{
					inStream.close();
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Parameter msgArchObjId is mandatory");
		}
	}
}
