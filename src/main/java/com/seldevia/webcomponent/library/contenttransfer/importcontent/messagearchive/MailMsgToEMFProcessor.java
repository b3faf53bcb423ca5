/*
 * Turns mail message files chosen for import into a server-side EMF file plus attachment files,
 * using UCF MailMsgToEefRequest requests built from each client file path. preProcess collects
 * every EMFImportProcessor of the service and, if there are any, checks configuration, then each
 * processor, then converts. convertMessages sends all requests in one batch and passes each
 * response to processUCFResponse. That method downloads the returned files into a new folder under
 * the session's temp working directory and writes the server path, format and attachment details
 * back onto the processor. Any processor left without a server path makes the whole step fail.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.transport.IParameter;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.impl.MailMsgToEefRequest;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ucf.UcfProcessorSupport;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.MessageArchiveUtil;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailMsgToEMFProcessor extends UcfProcessorSupport
{
	/**
	 * Resource bundle for localized messages, created on first use by getString.
	 */
	private NlsResourceClass nlsResourceClass;

	public void preProcess(IDfContentPackage contentPackage)
			throws ContentTransferException
	{
		super.preProcess(contentPackage);

		// Only EMFImportProcessor entries are collected and other processors are left untouched; a
		// null list, or one without any EMFImportProcessor, means nothing beyond the superclass
		// work happens.
		List processors = getContext().getService().getServiceProcessors();
		if (processors != null)
		{
			List processorList = new ArrayList();
			int size = processors.size();
			for (int i = 0; i < size; i++)
			{
				Object object = processors.get(i);
				if (object instanceof EMFImportProcessor)
				{
					EMFImportProcessor emfImportProcessor = (EMFImportProcessor) object;
					processorList.add(emfImportProcessor);
				}
			}

			// process *.msg files
			if (processorList.size() > 0)
			{
				// Configuration errors are reported before per-file errors, and no UCF request is
				// sent unless every processor passed validation.
				validateConfig();
				validateProcessors(processorList);
				convertMessages(processorList);
			}
		}
	}

	/**
	 * Fails with a localized message when message archive support is off or UCF content transfer
	 * is disabled.
	 */
	private void validateConfig() throws ContentTransferException
	{
		if (!MessageArchiveUtil.isMessageArchiveSupportEnabled())
			throw new ContentTransferException(getString("MSG_EMAIL_FORMAT_NOT_ENABLED"));

		if (!ContentTransferConfig.getConfig().isUcfEnabled())
			throw new ContentTransferException(getString("MSG_ERR_NO_MSG_CONVERSION_SUPPORT_HTTP_MODE"));
	}

	/**
	 * Stops at the first invalid processor; both errors name its client file path by replacing the
	 * %1 placeholder in the localized text.
	 */
	private void validateProcessors(List processorList)
			throws ContentTransferException
	{
		int size = processorList.size();
		for (int i = 0; i < size; i++)
		{
			EMFImportProcessor importProcessor = (EMFImportProcessor) processorList
					.get(i);
			if (!MessageArchiveUtil.isSupportedMessageFile(importProcessor
					.getClientFilePath()))
			{
				String msg = getString("MSG_INVALID_MSG_FILE");
				msg = msg.replace("%1", importProcessor.getClientFilePath());
				throw new ContentTransferException(msg);
			}

			// The new object type must be a subtype of the configured message archive base type.
			if (!TypeUtil.isSubtypeOf(importProcessor.getNewObjectType(),
					MessageArchiveUtil.getBaseObjectType()))
			{
				String msg = getString("MSG_INVALID_OBJECT_TYPE");
				msg = msg.replace("%1", importProcessor.getClientFilePath());
				throw new ContentTransferException(msg);
			}
		}

	}

	/**
	 * One request per processor is queued on the shared session and all are executed together. Any
	 * UCFException, including the first error reported in a response, is wrapped in a
	 * ContentTransferException.
	 */
	private void convertMessages(List processorList)
			throws ContentTransferException
	{
		try
		{
			IServerSession session = getUcfSession();

			EMFImportProcessor importProcessor;

			int size = processorList.size();
			for (int i = 0; i < size; i++)
			{
				importProcessor = (EMFImportProcessor) processorList.get(i);
				MailMsgToEefRequest request = new MailMsgToEefRequest(session,
						importProcessor.getClientFilePath());
				session.addRequest(request);
			}

			IRequestResponseIterator requestResponseIterator = session
					.execute();
			if (requestResponseIterator != null)
			{
				// Responses are paired with processors by position, so this relies on the iterator
				// returning them in the order the requests were added; an error response aborts
				// before later responses are handled.
				int i = 0;
				while (requestResponseIterator.hasNext())
				{
					IServerResponse serverResponse = requestResponseIterator
							.next().getResponse();
					checkResponseForErrors(serverResponse);
					processUCFResponse(serverResponse,
							(EMFImportProcessor) processorList.get(i), session);
					i++;
				}
			}

			StringBuilder builder = new StringBuilder();
			boolean failedConversion = false;
			for (int i = 0; i < size; i++)
			{
				EMFImportProcessor processor = (EMFImportProcessor) processorList
						.get(i);
				// A processor counts as failed when its server path is null or empty, e.g. because
				// no EMF file came back. With a.msg and b.msg where only b.msg failed, the message
				// is the MSG_EMAIL_CONVERSION_FAILED text followed by "<br>b.msg".
				if (processor.getServerFilePath() == null
						|| processor.getServerFilePath().length() == 0)
				{
					failedConversion = true;
					builder.append("<br>");
					builder.append(processor.getClientFilePath());
				}
			}

			if (failedConversion)
			{
				throw new ContentTransferException(
						getString("MSG_EMAIL_CONVERSION_FAILED")
								+ builder.toString());
			}
		}
		catch (UCFException e)
		{
			throw new ContentTransferException(e);
		}
	}

	/**
	 * Two passes over the response parameters: the first splits file names into the EMF file
	 * (extension equal to the EMF extension) and attachments, the second downloads each into one
	 * transfer folder. The processor is updated only when an EMF file was found; null parameter
	 * values are skipped in both passes.
	 */
	private void processUCFResponse(IServerResponse serverResponse,
			EMFImportProcessor emfImportProcessor, IServerSession session)
			throws ContentTransferException
	{
		String emfExt = MessageArchiveUtil.getEMFFileExt();
		// default format
		String format = emfExt;
		String emfFileName = null, emfFileBaseName = null;
		boolean isEmfFileInReponse = false;
		ArrayList<EMFAttachmentInfo> attachmentInfos = new ArrayList<EMFAttachmentInfo>();
		final int paramCount = serverResponse.getParameterCount();
		IParameter[] pParams = serverResponse.getParameters();

		if (pParams != null && pParams.length > 0)
		{
			for (int i = 0; i < paramCount; i++)
			{
				String filePath = (String) pParams[i].getValue();
				if ((filePath != null)
						&& UploadUtil.extractExtension(filePath).equals(emfExt))
				{
					// we found a file that has extension 'emf'
					isEmfFileInReponse = true; // emf file is present in the
												// response
					emfFileName = filePath;
					UploadUtil.getPathWithoutFilename(emfImportProcessor
							.getClientFilePath());
					// The EMF name without its extension names the transfer folder, e.g. mail.emf
					// gives a folder called mail.
					emfFileBaseName = filePath.substring(0,
							filePath.lastIndexOf("."));
					format = MessageArchiveUtil.guessFormatFromFileExtension(
							filePath, "unknown");
				}
				else if (filePath != null)
				{
					EMFAttachmentInfo attInfo = new EMFAttachmentInfo();
					attInfo.setFileName(filePath);
					attachmentInfos.add(attInfo);
				}
			}

			if (isEmfFileInReponse)
			{
				// here we need one temp folder where we need to upload all the
				// files
				// to the server after that we can set the filepath of the emf
				// file and attachmentinfo
				String transferFolder = createEmcmfContentTransferFolder(
						session, emfFileBaseName);

				String serverFilePath = null;
				String attFilePath = null;
				int count = 0;
				for (int i = 0; i < paramCount; i++)
				{
					String filePath = (String) pParams[i].getValue();
					if ((filePath != null)
							&& UploadUtil.extractExtension(filePath).equals(
									emfExt))
					{
						// we found a file that has extension 'emf'
						serverFilePath = uploadFileToServer(transferFolder,
								emfFileName, serverResponse);
					}
					else if (filePath != null)
					{
						// count stays in step with attachmentInfos because both passes skip the
						// same null and EMF entries in the same order, so the nth non-EMF
						// parameter is the nth attachment entry.
						EMFAttachmentInfo attInfo = attachmentInfos.get(count);
						attFilePath = uploadFileToServer(transferFolder,
								attInfo.getFileName(), serverResponse);
						attInfo.setFilePath(attFilePath);
						// Each attachment gets the default attachment object type, a format
						// guessed from its extension (or "unknown") and an object name derived
						// from its path.
						attInfo.setObjectType(MessageArchiveUtil
								.getDefaultAttachmentObjectType());
						attInfo.setFormatName(MessageArchiveUtil
								.guessFormatFromFileExtension(
										attInfo.getFileName(), "unknown"));
						attInfo.setObjectName(MessageArchiveUtil
								.getObjectNameFromPath(attInfo.getFileName()));
						count++;
					}
				}

				// Set only after every download; a failed download throws, leaving the processor
				// unchanged.
				emfImportProcessor.setServerFilePath(serverFilePath);
				emfImportProcessor.setAttachmentInfos(attachmentInfos);
				emfImportProcessor.setNewObjectFormat(format);
			}
		}
	}

	/**
	 * Creates a new folder named after the EMF base name directly under the session's temp working
	 * directory and returns its path.
	 */
	private String createEmcmfContentTransferFolder(IServerSession session,
			String emci_outFileName) throws ContentTransferException
	{
		String tempWorkingDir = session.getTempWorkingDir().getAbsolutePath();

		String baseFolder = getFilePath(tempWorkingDir, emci_outFileName,
				File.separator);
		// Names that resolve outside the temp working directory, such as ones with ".." segments,
		// are rejected before anything is created on disk.
		if (!isWithinFolder(tempWorkingDir, baseFolder))
		{
			throw new ContentTransferException(
					"Invalid file name for emcmf file upload : "
							+ emci_outFileName);
		}
		File tFolder = new File(baseFolder);
		// An existing folder is not reused: "_" plus the current time in milliseconds is appended,
		// so mail becomes mail_<millis>.
		if (tFolder.exists())
		{
			// if folder with same name is present
			// we append "_ + currentTime() to the emcmf content folder
			baseFolder += ("_" + System.currentTimeMillis());
			tFolder = new File(baseFolder);
		}

		// mkdirs returns false when the folder could not be created, which ends the import with an
		// error naming the temp working directory.
		boolean isCreated = tFolder.mkdirs();

		if (!isCreated)
		{
			throw new ContentTransferException(
					"Unable to create temp working folder for emcmf file upload : "
							+ tempWorkingDir);
		}
		else
		{
			tFolder = null;
			return baseFolder;
		}
	}

	/**
	 * Only the first reported error becomes the UCFException; any others in the response are
	 * dropped.
	 */
	private static void checkResponseForErrors(IServerResponse serverResponse)
			throws UCFException
	{
		if (serverResponse.getErrorCount() > 0)
		{
			IResponseError responseError = serverResponse.getErrors()[0];
			throw new UCFException(responseError.getCode(),
					responseError.getMessage());
		}
	}

	/**
	 * Plain concatenation with no normalization; callers check the result with isWithinFolder.
	 */
	private String getFilePath(String rootfPath, String fileName, String separator)
	{
		StringBuffer buffer = new StringBuffer(rootfPath);
		buffer.append(separator);
		buffer.append(fileName);
		return buffer.toString();
	}

	/**
	 * Writes the response attachment to the named file inside the transfer folder and returns that
	 * full path, after checking the path stays inside the folder.
	 */
	private String uploadFileToServer(String transferFolder, String fileName,
			IServerResponse serverResponse) throws ContentTransferException
	{
		String serverFilePath = getFilePath(transferFolder, fileName,
				File.separator);
		if (!isWithinFolder(transferFolder, serverFilePath))
		{
			throw new ContentTransferException(
					"Invalid file name for emcmf file upload : " + fileName);
		}
		try
		{
			serverResponse.getAttachmentAsFile(serverFilePath);
		}
		catch (UCFException e)
		{
			throw new ContentTransferException(e);
		}
		return serverFilePath;
	}

	/**
	 * Compares canonical paths so ".." segments and links are resolved first. The trailing
	 * separator stops a sibling with a shared prefix from matching: with base /tmp/work,
	 * /tmp/work/a passes but /tmp/work2/a does not, nor does the folder itself.
	 */
	private static boolean isWithinFolder(String folder, String path)
			throws ContentTransferException
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			throw new ContentTransferException(e);
		}
	}

	/**
	 * gets the nls message for the given key
	 */
	private String getString(String key)
	{
		// Lookups use the current locale from LocaleService; without a bundle the key itself is
		// returned.
		if (nlsResourceClass == null)
		{
			nlsResourceClass = new NlsResourceBundle(
					"com.seldevia.webcomponent.library.contenttransfer.importcontent.ImportContentContainerNlsProp");

		}
		String str = key;
		if (nlsResourceClass != null)
		{
			str = nlsResourceClass.getString(key, LocaleService.getLocale());
		}
		return str;
	}

}
